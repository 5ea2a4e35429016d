/*
 * 替代实现（stub）：平台包 com.gardatia.platform.utils.ThreadParams 不随本库发布，
 * 此处仅提供本库调用的成员：当前线程的参数（未设置的参数为空文本）。
 */
package com.gardatia.platform.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程参数
 */
public class ThreadParams {
    private static final ThreadLocal<Map<String, Object>> params = ThreadLocal.withInitial(HashMap::new);

    public static Object get(String key) {
        return params.get().getOrDefault(key, "");
    }

    public static void put(String key, Object value) {
        params.get().put(key, value);
    }
}
