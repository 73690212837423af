/*
 * Template edge row; its nodes are referenced by id only.
 */
package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程模板边
 */
@Data
public class FlowTemplateEdgeEntity {
    private String id;
    private String templateId;
    private String startId;
    private String nextId;
    private String type;
}
