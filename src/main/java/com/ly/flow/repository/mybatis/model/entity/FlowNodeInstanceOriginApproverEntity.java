package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程节点实例原操作用户
 */
@Data
public class FlowNodeInstanceOriginApproverEntity {
    private String id;
    private String nodeInstanceId;
    private String approver;

    /**
     * The natural key, so that a row saved again updates the stored one.
     */
    public String getId() {
        // Node instance ni3 and approver u0 give ni3:u0, so each origin approver is listed once.
        return nodeInstanceId + ":" + approver;
    }
}
