/*
 * Template in storable shape: id, context and edges; nodes are stored separately.
 */
package com.ly.flow.repository.data.form;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程模板表单
 */
@Data
public class FlowTemplateForm {
    private String id;
    private Map<String, Object> context;
    private List<FlowTemplateEdgeForm> edges;
}
