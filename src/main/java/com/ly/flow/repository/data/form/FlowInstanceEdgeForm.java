/*
 * Instance edge as stored: instanceId scopes it, startId and nextId name nodes.
 */
package com.ly.flow.repository.data.form;

import lombok.Data;

/**
 * 流程实例边表单
 */
@Data
public class FlowInstanceEdgeForm {
    private String id;
    private String instanceId;
    private String startId;
    private String nextId;
    private String type;
}
