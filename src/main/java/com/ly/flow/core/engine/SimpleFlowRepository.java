/*
 * Storage contract for flows: each query takes an id and returns one model object, and each sync
 * method takes one model object and returns a boolean. Nodes and edges have separate instance and
 * template queries, but only template nodes have their own sync method; instance nodes and edges
 * are saved through syncFlowInstance, as the repository test shows.
 */
package com.ly.flow.core.engine;

import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;

/**
 * 流程存储
 */
public interface SimpleFlowRepository {
    SimpleFlowInstance queryFlowInstance(String id);

    SimpleFlowTemplate queryFlowTemplate(String id);

    SimpleFlowHistory queryFlowHistory(String id);

    SimpleFlowNodeInstance queryFlowNodeInstance(String id);

    SimpleFlowNode queryFlowInstanceNode(String id);

    SimpleFlowNode queryFlowTemplateNode(String id);

    SimpleFlowEdge queryFlowInstanceEdge(String id);

    SimpleFlowEdge queryFlowTemplateEdge(String id);

    boolean syncFlowInstance(SimpleFlowInstance flowInstance);

    boolean syncFlowTemplate(SimpleFlowTemplate flowTemplate);

    boolean syncFlowHistory(SimpleFlowHistory flowHistory);

    boolean syncFlowNodeInstance(SimpleFlowNodeInstance flowNodeInstance);

    boolean syncFlowTemplateNode(SimpleFlowNode flowNode);
}
