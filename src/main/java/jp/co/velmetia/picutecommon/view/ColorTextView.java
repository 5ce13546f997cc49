/*
 * Holds text styling for another TextView and applies it on demand. initialize attaches and shows
 * the target view, while the setters only store the font file name, frame colour, frame flag and
 * fake-bold flag. getTextView writes them all to the target and returns it.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.velmetia.picutecommon.common.CommonUtil;

public class ColorTextView extends TextView {

	private TextView mText = null;
	private int mFrameColor = 0;
	private boolean fakeBold = false;
	private String font = null;
	private boolean haveFrame = false;
	private Context mContext = null;
	public ColorTextView(Context context) {
		super(context);
		mContext = context;
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Must be called before getTextView, which styles the view attached here.
	 */
	public void initialize(TextView tv) {
		mText = tv;
		
		mText.setVisibility(View.VISIBLE);
	}
	
	public void setFrameColor(int colour) {
		mFrameColor = colour;
	}
	public void setFont(String font) {
		this.font = font;
	}
	public void setFakeBoldText(boolean fakeBold) {
		this.fakeBold = fakeBold;
	}
	
	public void setHaveFrame(boolean haveFrame) {
		this.haveFrame = haveFrame;
	}
	

	public boolean getFakeBoldText() {
		return this.fakeBold;
	}
	public TextView getTextView() {

		Typeface typeface = CommonUtil.getTypefaceByFileName(mContext, font);

		mText.setTypeface(typeface);

		if (haveFrame) {

			// draw the frame as a shadow around the text
			mText.setShadowLayer(4.0f, 0.0f, 0.0f, mFrameColor);

		} else {
			// Without a frame the shadow is cleared, so turning the frame off removes an earlier
			// one.
			mText.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
		}

		TextPaint tp = mText.getPaint();
		tp.setStyle(Paint.Style.FILL);
		// Fake bold is set on the view's own paint, so it applies to the returned view directly.
		tp.setFakeBoldText(fakeBold);
		return mText;
	}
	
}
