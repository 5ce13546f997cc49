/*
 * Reads a camera notice XML stream with a pull parser and returns one map per MessageData block.
 * parse sets xmlAvailable, lets parseHeader read up to the first MessageData and take the block
 * count from Count, then calls parseContent that many times. All the helpers share one parser
 * position, so each continues where the last one stopped. Whichever loop meets the end of the
 * document turns xmlAvailable false, and that ends every loop.
 */
package jp.co.velmetia.picutecommon.common.camera;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velmetia.picutecommon.common.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * camera notice xml
 */
public class CameraNoticeParser {

	// xml 共通项目
	/** ROOTタグ共通 */
	public static final String ROOT_TAG = "CameraNotice";
	/** Countタグ共通 */
	public static final String HEADER_COUNT = "Count";

	/** MessageDataタグ共通 */
	public static final String CONTENT_START_ELEMENT_NAME = "MessageData";
	/** Messageタグ共通 */
	public static final String MESSAGE_START_ELEMENT_NAME = "Message";
	/** LanguageCdタグ共通 */
	private static final String LANGUAGE_CD_START_ELEMENT_NAME = "LanguageCd";
	/** Titleタグ共通 */
	private static final String MESSAGE_TITLE_START_ELEMENT_NAME = "Title";
	/** MessageContentタグ共通 */
	private static final String MESSAGE_CONTENT_START_ELEMENT_NAME = "MessageContent";
	/** StartDateタグ共通 */
	public static final String STARTDATE_START_ELEMENT_NAME = "StartDate";
	/** EndDateタグ共通  */
	public static final String ENDDATE_START_ELEMENT_NAME = "EndDate";
	/** OffUrlタグ共通  */
	public static final String OFFURL_START_ELEMENT_NAME = "OffUrl";
	/** StartUrlタグ共通  */
	public static final String STARTURL_START_ELEMENT_NAME = "StartUrl";
	/** Versionタグ共通  */
	public static final String VERSION_START_ELEMENT_NAME = "Version";
	
	// mapのキー
	/** titleのマップキー */
	public static final String NOTICE_MSG_TITLE = "notice_msg_title";
	/** contentのマップキー */
	public static final String NOTICE_MSG_CONTENT = "notice_msg_content";

	/** CDATAタグ共通(開始) */
	private static final String CDATA_SECCTION_START = "![CDATA[";
	/** CDATAタグ共通(終了) */
	private static final String CDATA_SECCTION_END = "]]";

	/** コンテンツ数 */
	protected int count = 0;
	/**
	 * pull解析可能かどうか
	 */
	protected boolean xmlAvailable;

	/**
	 * xml解析（カメラお知らせメッセージ用）
	 * @param inputStream
	 * @return parseList
	 */
	public List<Map<String, Object>> parse(InputStream inputStream) {
		// Null for a null stream, or when setup or the header throws one of the caught exceptions;
		// a failure inside the block loop returns the list filled so far.
		List<Map<String, Object>> parseList = null;

		if(inputStream == null){
			return parseList;
		}

		try {
			XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactory.newPullParser();
			parser.setInput(inputStream, "UTF-8");

			xmlAvailable = true;

			// ヘッダ部解析
			parseHeader(parser);
			// 各コンテンツ解析
			parseList = new ArrayList<Map<String, Object>>(count);
			// The loop trusts Count: if the document ends first, each remaining call returns a map
			// without title or content keys, and that map is still added. For example, Count 3
			// with two blocks yields three maps, the last one empty.
			for (int i = 0; i < count; i++) {
				Map<String, Object> content = parseContent(parser);
				if (content != null) {
					parseList.add(content);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (SecurityException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return parseList;
	}

	/**
	 * お知らせメッセージXML用header情報を解析
	 * @param parser pull解析用オブジェクト
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Stops right after consuming the first MessageData start tag, so parseContent begins
		// inside that block. The root tag is passed over without getText, which would otherwise
		// swallow the root's children. If no MessageData appears, count keeps its earlier value.
		int eventType;
		String tagName;

		while (xmlAvailable) {
			eventType = parser.next();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if (CONTENT_START_ELEMENT_NAME.equals(tagName)) {
					return;
				} else if (ROOT_TAG.equals(tagName)) {
					continue;
				}
				// getText advances to the next end tag, so header tags other than Count are read
				// and dropped.
				String text = getText(parser);
				if (HEADER_COUNT.equals(tagName)) {
					// Space around the number is ignored. An empty or non-numeric Count throws
					// NumberFormatException, and parse then returns null.
					count = Integer.parseInt(StringUtil.nullToString(text).trim());
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				xmlAvailable = false;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * お知らせメッセージXML用コンテンツ情報を解析
	 * @param parser pull解析用オブジェクト
	 * @return map所有返回的数据的键值
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private Map<String, Object> parseContent(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int eventType;
		String tagName;
		String text;
		String languageCd = null;
		String messageTitle = null;
		String messageContent = null;
		
		Map<String, Object> content = new HashMap<String, Object>();
		
		Map<String,String> eachMsgTitlteMap = new HashMap<String, String>();
		Map<String,String> eachMsgContentMap = new HashMap<String, String>();
		
		while (xmlAvailable) {
			eventType = parser.next();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if (CONTENT_START_ELEMENT_NAME.equals(tagName)
						|| MESSAGE_START_ELEMENT_NAME.equals(tagName)) {
					continue;
				}
				text = getText(parser);

				// getText gives null for an element with no text; it is stored as "".
				if (text == null)
					text = "";

				// CDATAの開始・終了タグを除去
				if (text != null && text.startsWith(CDATA_SECCTION_START)) {
					// Drops 8 leading and 2 trailing characters, e.g. "![CDATA[Hello]]" becomes
					// "Hello".
					text = text.substring(CDATA_SECCTION_START.length());
					text = text.substring(0, text.length() - CDATA_SECCTION_END.length());
				}
				
				if(LANGUAGE_CD_START_ELEMENT_NAME.equals(tagName)){
					languageCd = text;
					continue;
				}
				if(MESSAGE_TITLE_START_ELEMENT_NAME.equals(tagName)){
					messageTitle = text;
					continue;
				}				
				if(MESSAGE_CONTENT_START_ELEMENT_NAME.equals(tagName)){
					messageContent = text;
					continue;
				}
				
				// Any other child, such as StartDate or Version, is stored under its tag name; a
				// repeated tag keeps the last text.
				content.put(tagName, text);
				break;
			case XmlPullParser.END_TAG:
				tagName = parser.getName();

				if(MESSAGE_START_ELEMENT_NAME.equals(tagName)){
					// A Message without a non-blank LanguageCd is dropped, and a repeated code
					// keeps the later Message.
					if (StringUtil.isNotEmpty(languageCd)) {
						eachMsgTitlteMap.put(languageCd, messageTitle);
						eachMsgContentMap.put(languageCd, messageContent);
					}

					// Reset so that a Message missing a tag does not inherit the previous
					// Message's value.
					languageCd = "";
					messageTitle = "";
					messageContent = "";
				}
				
				if (CONTENT_START_ELEMENT_NAME.equals(tagName)) {

					content.put(NOTICE_MSG_TITLE, eachMsgTitlteMap);
					content.put(NOTICE_MSG_CONTENT, eachMsgContentMap);

					// One more event is consumed past the block's end tag; the next call skips
					// MessageData start tags anyway, so landing past one loses nothing.
					parser.next();
					return content;
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				xmlAvailable = false;
				break;
			default:
				break;
			}
		}
		// Reached only when the document ends inside or before a block; the map then has no title
		// or content maps.
		return content;
	}

	/**
	 * 抽出タグからテキスト取得
	 * @param parser pull解析用オブジェクト
	 * @return 解析結果のテキスト
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected String getText(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Returns the last TEXT event before the first end tag and skips nested start tags: for
		// <A><B>x</B></A> it returns "x" at </B> and leaves </A> to the caller. Returns null when
		// the element has no text.
		String text = null;
		while (xmlAvailable) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				break;
			case XmlPullParser.TEXT:
				text = parser.getText();
				break;
			case XmlPullParser.END_TAG:
				return text;
			case XmlPullParser.END_DOCUMENT:
				xmlAvailable = false;
				break;
			default:
				break;
			}
		}
		return text;
	}
}
