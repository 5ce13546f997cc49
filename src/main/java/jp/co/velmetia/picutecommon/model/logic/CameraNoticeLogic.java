/*
 * Contract for fetching camera notice information as a CameraNoticeDto.
 */
package jp.co.velmetia.picutecommon.model.logic;

import jp.co.velmetia.picutecommon.control.dto.CameraNoticeDto;

public interface CameraNoticeLogic {
    public CameraNoticeDto getNoticeInfo();
}
