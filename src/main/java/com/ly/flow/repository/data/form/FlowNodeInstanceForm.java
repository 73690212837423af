/*
 * Node instance as stored, without the node object; localFormData maps each approver to that
 * approver's form values.
 */
package com.ly.flow.repository.data.form;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程节点实例表单
 */
@Data
public class FlowNodeInstanceForm {
    private String id;
    private String nodeId;
    private List<String> prevNodeInstanceIds;
    private Map<String, Object> formData;
    private Map<String, Map<String, Object>> localFormData;
    private List<String> approvers;
    private List<String> originApprovers;
}
