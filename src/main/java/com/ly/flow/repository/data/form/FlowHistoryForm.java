/*
 * Storable history row: ids of the instance, node instance and previous history, plus form values.
 */
package com.ly.flow.repository.data.form;

import java.util.Map;

import lombok.Data;

/**
 * 流程历史表单
 */
@Data
public class FlowHistoryForm {
    private String id;
    private String instanceId;
    private String nodeInstanceId;
    private String prevId;
    private Map<String, Object> formData;
}
