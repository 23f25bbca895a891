package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 上传结果
 */
@Data
public class UploadResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
}
