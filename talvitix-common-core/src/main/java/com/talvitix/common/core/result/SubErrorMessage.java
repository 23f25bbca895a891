package com.talvitix.common.core.result;

/**
 * 异常的详细信息格式
 */
public interface SubErrorMessage {
    /**
     * 错误的内部编码
     */
    int getSubCode();

    /**
     * 错误的详细描述
     */
    String getSubMessage();
}
