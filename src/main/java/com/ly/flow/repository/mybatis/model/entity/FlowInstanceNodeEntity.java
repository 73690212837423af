/*
 * Node row plus instanceId, for nodes owned by one instance.
 */
package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程实例节点
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FlowInstanceNodeEntity extends FlowNodeEntity {
    private String instanceId;
}
