/*
 * Node instance as read, with its node filled in; it has the model's fields, so parseNodeInstance
 * copies it by name.
 */
package com.ly.flow.repository.data.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程节点实例
 */
@Data
public class FlowNodeInstanceVo {
    private String id;
    private String nodeId;
    private FlowNodeVo node;
    private List<String> prevNodeInstanceIds;
    private Map<String, Object> formData;
    /**
     * approver to form key to value
     */
    private Map<String, Map<String, Object>> localFormData;
    private List<String> approvers;
    private List<String> originApprovers;
}
