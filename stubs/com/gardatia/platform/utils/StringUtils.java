/*
 * 替代实现（stub）：平台包 com.gardatia.platform.utils.StringUtils 不随本库发布，
 * 此处仅提供本库调用的成员。
 */
package com.gardatia.platform.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
