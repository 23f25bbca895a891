package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 批量发送系统消息
 */
@Data
public class BatchSendMessageDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
}
