/*
 * Instance row; other instance data lives in rows keyed by its id.
 */
package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程实例
 */
@Data
public class FlowInstanceEntity {
    private String id;
    private String templateId;
}
