/*
 * Reusable flow definition: nodes keyed by id, edges linking them, and a context map.
 */
package com.ly.flow.core.model.base;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程模板
 */
@Data
public class SimpleFlowTemplate {
    private String id;
    private Map<String, Object> context;
    private List<SimpleFlowEdge> edges;
    private Map<String, SimpleFlowNode> nodes;
}
