/*
 * Effect resource carrying colour adjustment values. The first constructor sets saturation,
 * contrast, per-channel r, g and b, and brightness, and marks the type RGB. The second takes a
 * preset type with only contrast and brightness. Only contrast and brightness can change after
 * construction.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;

public class ResourceEffectDto extends ResourceDto{
	private float saturation;
	private float contrast;
	private float r;
	private float g;
	private float b;
	private float brightness;
	private ResourceEffectDto.TYPE effectType;
	
	public enum TYPE{
		RGB,
		ECT0000009,
		ECT0000010,
		ECT0000011,
		ECT0000012,
		ECT0000013,
		ECT0000014
	}
	
	public ResourceEffectDto(Context context, String id, String name, float saturation,float contrast, float r, float g, float b, float brightness){
		super(context, id, name);
		this.saturation = saturation;
		this.contrast = contrast;
		this.r = r;
		this.g = g;
		this.b = b;
		this.brightness = brightness;
		this.effectType=ResourceEffectDto.TYPE.RGB;
	}
	
	/**
	 * Saturation, r, g and b are not set here, so their getters return 0f for effects built this
	 * way.
	 */
	public ResourceEffectDto(Context context, String id, String name, ResourceEffectDto.TYPE effectType,float contrast, float brightness){
		super(context, id, name);
		this.contrast = contrast;
		this.brightness = brightness;
		this.effectType=effectType;
	}
	
	
	/**
	 * The setters allow contrast and brightness to be adjusted after construction for either kind
	 * of effect.
	 */
	public void setContrast(float constrast) {
		this.contrast = constrast;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}
	
	public float getSaturation() {
		return saturation;
	}
	public float getContrast() {
		return contrast;
	}
	public float getR() {
		return r;
	}
	public float getG() {
		return g;
	}
	public float getB() {
		return b;
	}
	public float getBrightness() {
		return brightness;
	}
	
	public ResourceEffectDto.TYPE getEffectType(){
		return effectType;
	}
}
