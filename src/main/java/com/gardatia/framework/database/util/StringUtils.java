package com.gardatia.framework.database.util;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

	/**
	 * 转义 replaceFirst 替换文本中的特殊字符 ($)，反斜杠由调用方处理
	 * @param str
	 * @return
	 */
	public static String escapeString(String str) {
		// "a$1" becomes "a\$1", so replaceFirst inserts it literally.
		return str.replace("$", "\\$");
	}
}
