package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程模板节点; flowHandlers holds the handler class names as one string
 */
@Data
public class FlowNodeEntity {
    private String id;
    private String name;
    private String alias;
    private String candidate;
    private String type;
    /**
     * One string for the whole list, while the model holds a List of class names.
     */
    private String flowHandlers;
    private String flowSelector;
    private String flowCandidateSelector;
}
