/*
 * Node as stored: handler, selector and candidate selector as class names only, without bean
 * objects.
 */
package com.ly.flow.repository.data.form;

import java.util.List;

import lombok.Data;

/**
 * 流程模板节点表单
 */
@Data
public class FlowNodeForm {
    private String id;
    private String name;
    private String alias;
    private String candidate;
    private String type;
    private List<String> flowHandlers;
    private String flowSelector;
    private String flowCandidateSelector;
}
