/*
 * Contract for looking up one FontResourceDto by font ID and for listing FontResourceDtos through
 * getLabelDefFontResource.
 */
package jp.co.velmetia.picutecommon.model.logic;

import java.util.List;

import jp.co.velmetia.picutecommon.control.dto.FontResourceDto;

public interface FontResourceLogic {

    public FontResourceDto getFontResourceById(String fontId);

    public List<FontResourceDto> getLabelDefFontResource();

}
