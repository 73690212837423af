package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程节点实例本地表单数据, per approver
 */
@Data
public class FlowNodeInstanceFormEntity {
    private String id;
    private String nodeInstanceId;
    private String approver;
    private String formKey;
    private String formValue;
    private String formValueClass;

    /**
     * The natural key, so that a row saved again updates the stored one.
     */
    public String getId() {
        // Node instance ni3, approver u1 and key agree give ni3:u1:agree, so there is one value
        // per approver and key.
        return nodeInstanceId + ":" + approver + ":" + formKey;
    }
}
