package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程节点实例全局表单数据
 */
@Data
public class FlowNodeInstanceGlobalFormEntity {
    private String id;
    private String nodeInstanceId;
    private String formKey;
    private String formValue;
    private String formValueClass;

    /**
     * The natural key, so that a row saved again updates the stored one.
     */
    public String getId() {
        // Node instance ni3 and key amount give ni3:amount; these rows hold formData, not the
        // per-approver data.
        return nodeInstanceId + ":" + formKey;
    }
}
