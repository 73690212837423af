/*
 * Node instance row; approvers, forms and links live in separate rows.
 */
package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程节点实例
 */
@Data
public class FlowNodeInstanceEntity {
    private String id;
    private String nodeId;
}
