package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程节点实例上级节点实例
 */
@Data
public class FlowNodeInstancePrevEntity {
    private String id;
    private String nodeInstanceId;
    private String prevNodeInstanceId;

    /**
     * The natural key, so that a row saved again updates the stored one.
     */
    public String getId() {
        // Node instance ni2 and previous node instance ni1 give ni2:ni1, one row per link.
        return nodeInstanceId + ":" + prevNodeInstanceId;
    }
}
