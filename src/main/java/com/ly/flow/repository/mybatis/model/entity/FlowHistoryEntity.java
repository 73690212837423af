/*
 * History row; its form values are kept in separate history form rows.
 */
package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程历史
 */
@Data
public class FlowHistoryEntity {
    private String id;
    private String instanceId;
    private String nodeInstanceId;
    private String prevId;
}
