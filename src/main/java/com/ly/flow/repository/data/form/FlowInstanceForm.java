/*
 * Instance in storable shape: nested objects replaced by forms, and nodes and node instances held
 * as lists instead of the model's maps.
 */
package com.ly.flow.repository.data.form;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程实例表单
 */
@Data
public class FlowInstanceForm {
    private String id;
    private String templateId;
    private Map<String, Object> context;
    private List<FlowHistoryForm> histories;
    private List<FlowInstanceEdgeForm> edges;
    private List<FlowInstanceNodeForm> nodes;
    private List<FlowNodeInstanceForm> nodeInstances;
    private List<String> currentNodeInstanceIds;
}
