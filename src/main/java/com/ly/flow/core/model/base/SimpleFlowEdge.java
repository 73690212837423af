/*
 * Link from node startId to node nextId; start and next hold those nodes once filled.
 */
package com.ly.flow.core.model.base;

import lombok.Data;

/**
 * 流程边
 */
@Data
public class SimpleFlowEdge {
    private String id;
    private String startId;
    private String nextId;
    private String type;
    private SimpleFlowNode start;
    private SimpleFlowNode next;
}
