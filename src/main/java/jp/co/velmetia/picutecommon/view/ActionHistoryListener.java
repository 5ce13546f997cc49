/*
 * Callback through which a view passes a HistoryBaseDto history record on to a listener.
 */
package jp.co.velmetia.picutecommon.view;

import jp.co.velmetia.picutecommon.control.dto.HistoryBaseDto;

public interface ActionHistoryListener {
	public void recordHistory(HistoryBaseDto dto);
}
