/*
 * Holds a single operation code string, with Lombok generating its accessors.
 */
package com.talvitix.backend.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * @className OperationCodeInfo
 */
@Data
public class OperationCodeInfo implements Serializable {

    private String operationCode;
}
