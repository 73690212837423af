/*
 * Instance as read: template, histories, edges, nodes and node instances filled in, with nodes and
 * node instances keyed by id as in the model.
 */
package com.ly.flow.repository.data.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程实例
 */
@Data
public class FlowInstanceVo {
    private String id;
    private String templateId;
    private FlowTemplateVo template;
    private Map<String, Object> context;
    private List<FlowHistoryVo> histories;
    private List<FlowEdgeVo> edges;
    private Map<String, FlowNodeVo> nodes;
    private Map<String, FlowNodeInstanceVo> nodeInstances;
    private List<String> currentNodeInstanceIds;
}
