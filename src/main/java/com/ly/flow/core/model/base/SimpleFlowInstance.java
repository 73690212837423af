/*
 * Running copy of a template: nodes and nodeInstances are keyed by id, edges link the nodes,
 * histories record steps, and currentNodeInstanceIds lists the active node instances.
 */
package com.ly.flow.core.model.base;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程实例
 */
@Data
public class SimpleFlowInstance {
    private String id;
    private String templateId;
    private SimpleFlowTemplate template;
    private Map<String, Object> context;
    private List<SimpleFlowHistory> histories;
    private List<SimpleFlowEdge> edges;
    private Map<String, SimpleFlowNode> nodes;
    private Map<String, SimpleFlowNodeInstance> nodeInstances;
    private List<String> currentNodeInstanceIds;
}
