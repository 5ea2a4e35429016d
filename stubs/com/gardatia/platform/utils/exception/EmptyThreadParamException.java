/*
 * 替代实现（stub）：平台包 com.gardatia.platform.utils.exception.EmptyThreadParamException 不随本库发布，
 * 此处仅提供本库调用的成员。
 */
package com.gardatia.platform.utils.exception;

/**
 * 线程参数为空异常
 */
public class EmptyThreadParamException extends Exception {

    public EmptyThreadParamException(String paramName) {
        super("Thread param is empty : " + paramName);
    }
}
