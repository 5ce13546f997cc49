package jp.co.velmetia.picutecommon.model.dao;

import java.io.IOException;

/**
 * CameraNoticeDaoインタフェース。
 */
public interface CameraNoticeDao {
    /**
     * お知らせ情報を取得する。
     * @return byte配列
     * @throws IOException IO例外
     */
    byte[] getNoticeInfo() throws IOException;
}
