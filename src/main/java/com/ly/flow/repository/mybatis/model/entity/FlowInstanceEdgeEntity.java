/*
 * Instance edge row; its nodes are referenced by id only.
 */
package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程实例边
 */
@Data
public class FlowInstanceEdgeEntity {
    private String id;
    private String instanceId;
    private String startId;
    private String nextId;
    private String type;
}
