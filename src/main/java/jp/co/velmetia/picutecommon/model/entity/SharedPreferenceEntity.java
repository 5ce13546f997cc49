/*
 * Holds a single skinMode string with a getter and a setter; unlike the other entities, it does
 * not extend BaseEntity.
 */
package jp.co.velmetia.picutecommon.model.entity;

public class SharedPreferenceEntity {
    private String skinMode;

    /**
     * 封装数据：skinMode
     * 
     * @return String
     */
    public String getSkinMode() {

        return skinMode;
    }

    /**
     * 封装数据：skinMode
     * 
     * @param pSkinMode
     */
    public void setSkinMode(String pSkinMode) {
        skinMode = pSkinMode;
    }

}
