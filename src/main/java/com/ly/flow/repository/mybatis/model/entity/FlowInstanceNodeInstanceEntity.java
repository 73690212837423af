package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程实例节点实例
 */
@Data
public class FlowInstanceNodeInstanceEntity {
    private String id;
    private String instanceId;
    private String nodeInstanceId;

    /**
     * The natural key, so that a row saved again updates the stored one.
     */
    public String getId() {
        // Instance i1 and node instance ni1 give i1:ni1, so each link is stored once.
        return instanceId + ":" + nodeInstanceId;
    }
}
