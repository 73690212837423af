/*
 * Edge as read from storage, with start and next nodes filled in.
 */
package com.ly.flow.repository.data.vo;

import lombok.Data;

/**
 * 流程边
 */
@Data
public class FlowEdgeVo {
    private String id;
    private String startId;
    private String nextId;
    private String type;
    private FlowNodeVo start;
    private FlowNodeVo next;
}
