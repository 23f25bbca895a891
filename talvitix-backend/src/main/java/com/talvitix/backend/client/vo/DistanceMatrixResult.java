package com.talvitix.backend.client.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @description: API返回结果(distance matrix), 一个起点一个终点时取 rows[0].elements[0]
 */
@Data
public class DistanceMatrixResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private String status;
    private List<DistanceMatrixEntryResult> rows;

    @Data
    public static class DistanceMatrixEntryResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<DistanceMatrixInfo> elements;
    }

    @Data
    public static class DistanceMatrixInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private DistanceInfo distance;
    }

    @Data
    public static class DistanceInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String text;
        private Integer value;
    }
}
