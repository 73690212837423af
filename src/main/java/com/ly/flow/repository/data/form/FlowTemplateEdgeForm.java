/*
 * Template edge as stored: templateId scopes it, startId and nextId name nodes.
 */
package com.ly.flow.repository.data.form;

import lombok.Data;

/**
 * 流程模板边表单
 */
@Data
public class FlowTemplateEdgeForm {
    private String id;
    private String templateId;
    private String startId;
    private String nextId;
    private String type;
}
