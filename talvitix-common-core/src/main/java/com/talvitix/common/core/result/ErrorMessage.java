package com.talvitix.common.core.result;

/**
 * 公共异常码的message格式
 */
public interface ErrorMessage {
    /**
     * 错误码
     */
    int getCode();

    /**
     * 错误描述
     */
    String getMessage();
}
