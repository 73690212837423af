/*
 * Step definition shared by templates and instances. The string fields are what gets stored; the
 * bean-typed fields are filled on read from those names, and a handler name with no matching bean
 * gets no entry, so the two handler lists can differ in length.
 */
package com.ly.flow.core.model.base;

import com.ly.flow.core.handler.interfaces.SimpleFlowCandidateSelector;
import com.ly.flow.core.handler.interfaces.SimpleFlowHandler;
import com.ly.flow.core.handler.interfaces.SimpleFlowSelector;

import java.util.List;

import lombok.Data;

/**
 * 流程节点; flowHandlers, flowSelector and flowCandidateSelector are class names of the beans below
 */
@Data
public class SimpleFlowNode {
    private String id;
    private String name;
    private String alias;
    private String candidate;
    private String type;
    private List<String> flowHandlers;
    private String flowSelector;
    private String flowCandidateSelector;
    private List<SimpleFlowHandler> simpleFlowHandlers;
    private SimpleFlowSelector simpleFlowSelector;
    private SimpleFlowCandidateSelector simpleFlowCandidateSelector;
}
