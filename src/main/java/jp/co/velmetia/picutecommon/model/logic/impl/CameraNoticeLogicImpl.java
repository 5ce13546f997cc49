/*
 * Loads the operator notice for the top screen. A DAO supplies raw bytes, CameraNoticeParser turns
 * them into one map per notice entry, and getMaxVersionNotice reduces that list to a single
 * CameraNoticeDto. That DTO holds the highest-version entry in the device language. Any exception
 * along this path, including a non-numeric Version, is swallowed and getNoticeInfo returns null.
 */
package jp.co.velmetia.picutecommon.model.logic.impl;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.common.camera.CameraNoticeParser;
import jp.co.velmetia.picutecommon.control.dto.CameraNoticeDto;
import jp.co.velmetia.picutecommon.model.dao.CameraNoticeDao;
import jp.co.velmetia.picutecommon.model.logic.CameraNoticeLogic;
import jp.co.velmetia.picutecommon.model.logic.base.BaseLogic;

/**
 * 画面トップの運営からのお知らせ取得ロジック
 */
public class CameraNoticeLogicImpl extends BaseLogic implements CameraNoticeLogic {

    public CameraNoticeLogicImpl() { }

    /**
     * コンストラクター
     *
     * @param context
     *            Context
     */
    public CameraNoticeLogicImpl(Context context) {
        super(context);
    }

    @Override
    public CameraNoticeDto getNoticeInfo() {
        // Stays null unless every step succeeds, because the assignment is the last statement
        // inside the try.
        CameraNoticeDto noticeDto = null;
        try {
            CameraNoticeDao noticeDao = mDaoFactory.createCameraNoticeDao(mDb, mContext);
            byte[] noticeData = noticeDao.getNoticeInfo();
            // Xmlのパース処理
            CameraNoticeParser noticeParser = new CameraNoticeParser();
            List<Map<String, Object>> resultMap = noticeParser.parse(new ByteArrayInputStream(noticeData));
            // 処理結果からバージョン版の大きいデータを取得する
            noticeDto = getMaxVersionNotice(resultMap);
        } catch (Exception e) {
        }
        return noticeDto;
    }

    /**
     * 処理結果からバージョン版の大きいデータを取得するメソッド
     *
     * @param noticeList パース結果のリスト
     * @return CameraNoticeDto 最大バージョンのお知らせ、リストがnullの場合はnull
     */
    private CameraNoticeDto getMaxVersionNotice(List<Map<String, Object>> noticeList) {
        // A null list yields null, but a non-null list always yields a DTO. If no entry has a
        // version above 0, that DTO comes back with no fields set.
        if (noticeList != null) {
            CameraNoticeDto nDto = new CameraNoticeDto();
            int maxVersion = 0;
            String localLanguageCd = Locale.getDefault().getLanguage();
            // Walks backwards and replaces the result only on a strictly greater version, so among
            // equal versions the entry with the highest index wins. For example, versions 3, 5, 5
            // at indices 0 to 2 select index 2.
            for (int i = noticeList.size() - 1; i >= 0; i--) {
                Map<String, Object> nMap = noticeList.get(i);
                String version = (String) nMap.get("Version");
                int indexVersion = 0;
                // An empty version counts as 0, which can never beat the starting maxVersion of 0,
                // so such entries are never selected.
                if (StringUtil.isEmpty(version)) {
                    indexVersion = 0;
                } else {
                    indexVersion = Integer.parseInt(version);
                }
                // 今まで持っているバージョンより大きいの場合、最大バージョン設定
                if (maxVersion < indexVersion) {
                    nDto.setVersion(Integer.parseInt(version));
                    // 運営からのお知らせのタイトルを設定
                    @SuppressWarnings("unchecked")
                    Map<String, String> languageTitleMap = (Map<String, String>) nMap
                            .get("notice_msg_title");
                    @SuppressWarnings("unchecked")
                    Map<String, String> languageMsgMap = (Map<String, String>) nMap
                            .get("notice_msg_content");
                    // Prefers the entry keyed by the device language code from Locale, for example
                    // "ja". Otherwise it falls back to the Constants.NOTICE_LANGUAGE entry, which
                    // gives null if that key is also absent.
                    if (languageTitleMap.containsKey(localLanguageCd)) {
                        // タイトル
                        nDto.setTitle(languageTitleMap.get(localLanguageCd));
                    } else {
                        nDto.setTitle(languageTitleMap.get(Constants.NOTICE_LANGUAGE));
                    }

                    if (languageMsgMap.containsKey(localLanguageCd)) {
                        // メッセージ
                        nDto.setMessage(languageMsgMap.get(localLanguageCd));
                    } else {
                        nDto.setMessage(languageMsgMap.get(Constants.NOTICE_LANGUAGE));
                    }
                    // クリック時、促すページのURLを設定
                    nDto.setStartUrl((String) nMap.get("StartUrl"));
                    nDto.setOffUrl((String) nMap.get("OffUrl"));
                    // お知らせ開始日時
                    nDto.setStartDate((String) nMap.get("StartDate"));
                    // お知らせ終了日時
                    nDto.setEndDate((String) nMap.get("EndDate"));
                    // Updated last so that each later entry is compared against this version.
                    maxVersion = indexVersion;
                }
            }
            return nDto;
        }
        return null;
    }
}
