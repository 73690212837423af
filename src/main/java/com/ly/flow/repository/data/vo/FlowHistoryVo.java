/*
 * History as read, with its node instance and previous history filled in from their ids.
 */
package com.ly.flow.repository.data.vo;

import java.util.Map;

import lombok.Data;

/**
 * 流程历史
 */
@Data
public class FlowHistoryVo {
    private String id;
    private String instanceId;
    private String nodeInstanceId;
    private FlowNodeInstanceVo nodeInstance;
    private String prevId;
    private FlowHistoryVo prevHistory;
    private Map<String, Object> formData;
}
