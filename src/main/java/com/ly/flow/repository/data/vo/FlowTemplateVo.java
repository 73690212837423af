/*
 * Template as read, with edges and nodes (keyed by id) filled in.
 */
package com.ly.flow.repository.data.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程模板
 */
@Data
public class FlowTemplateVo {
    private String id;
    private Map<String, Object> context;
    private List<FlowEdgeVo> edges;
    private Map<String, FlowNodeVo> nodes;
}
