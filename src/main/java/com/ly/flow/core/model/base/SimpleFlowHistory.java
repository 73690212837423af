/*
 * Record of one step: its node instance, its form data, and prevId linking to the previous record,
 * held in prevHistory when filled.
 */
package com.ly.flow.core.model.base;

import java.util.Map;

import lombok.Data;

/**
 * 流程历史
 */
@Data
public class SimpleFlowHistory {
    private String id;
    private String instanceId;
    private String nodeInstanceId;
    private SimpleFlowNodeInstance nodeInstance;
    private String prevId;
    private SimpleFlowHistory prevHistory;
    private Map<String, Object> formData;
}
