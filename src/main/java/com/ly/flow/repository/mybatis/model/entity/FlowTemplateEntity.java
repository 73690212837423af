/*
 * Template row; its context and edges are rows keyed by its id.
 */
package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程模板
 */
@Data
public class FlowTemplateEntity {
    private String id;
}
