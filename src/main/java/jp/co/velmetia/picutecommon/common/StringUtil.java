package jp.co.velmetia.picutecommon.common;

/**
 * StringUtil
 */
public final class StringUtil {


	private StringUtil() {
		//Empty
	}

    /**
     * 判断是否是空字符串.
     *
     * @param str 输入参数
     * @return true-空字符串，false-非空字符串
     */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, e.g. "  " gives true.
		return str == null ? true : str.trim().length() == 0;
	}
	
    /**
     * 判断是否是非空字符串.
     *
     * @param str 输入参数
     *
     * @return true-非空字符串，false-空字符串
     */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
	
    /**
     * 替换字符串.<br>
     *
     * @param strOrg 原字符串
     * @param strFnd 查找字符串
     * @param strRep 替换字符串
     *
     * @return 替换结果
     */
    public static String replaceAll(String strOrg,
                                    String strFnd,
                                    String strRep) {
        // The empty check also stops an endless loop: an empty search string would match at the
        // same index forever. A whitespace-only search string is skipped too, so spaces cannot be
        // replaced with this method.
        if (isEmpty(strOrg) || isEmpty(strFnd)) {
            return strOrg;
        }

        StringBuffer result = new StringBuffer();
        int preIndex = 0, beginIndex;

        // Matches are replaced left to right without overlap, e.g. replacing "aa" with "b" in
        // "aaa" gives "ba". A null strRep is appended as "null".
        while ((beginIndex = strOrg.indexOf(strFnd, preIndex)) >= 0) {
            result.append(strOrg.substring(preIndex, beginIndex));
            result.append(strRep);
            preIndex = beginIndex + strFnd.length();
        }

        result.append(strOrg.substring(preIndex));

        return result.toString();
    }
    
    /**
     * 把null变换成""
     *
     * @param src 输入参数
     *
     * @return 变换结果
     */
    public static String nullToString(String src) {
    	return src == null ? "" : src;
    }
}
