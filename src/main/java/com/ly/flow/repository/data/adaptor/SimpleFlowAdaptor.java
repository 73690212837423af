/*
 * Static converters between the repository's VO and form types and the core model, each built on
 * Hutool's BeanUtil, which copies properties with matching names. Fields the target type lacks are
 * dropped, so forms carry ids and values but no nested model objects. getInstance alone needs more
 * work, because the instance keeps nodes and node instances in maps while its form keeps lists.
 */
package com.ly.flow.repository.data.adaptor;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;

import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;
import com.ly.flow.repository.data.form.FlowHistoryForm;
import com.ly.flow.repository.data.form.FlowInstanceForm;
import com.ly.flow.repository.data.form.FlowInstanceNodeForm;
import com.ly.flow.repository.data.form.FlowNodeForm;
import com.ly.flow.repository.data.form.FlowNodeInstanceForm;
import com.ly.flow.repository.data.form.FlowTemplateForm;
import com.ly.flow.repository.data.vo.FlowEdgeVo;
import com.ly.flow.repository.data.vo.FlowHistoryVo;
import com.ly.flow.repository.data.vo.FlowInstanceVo;
import com.ly.flow.repository.data.vo.FlowNodeInstanceVo;
import com.ly.flow.repository.data.vo.FlowNodeVo;
import com.ly.flow.repository.data.vo.FlowTemplateVo;

import java.util.List;
import java.util.Map;

/**
 * 流程数据转换: parse* turns a VO into its model, get* a model into its form; null gives null
 */
public class SimpleFlowAdaptor {
    public static SimpleFlowInstance parseInstance(FlowInstanceVo vo) {
        return BeanUtil.copyProperties(vo, SimpleFlowInstance.class);
    }

    public static SimpleFlowTemplate parseTemplate(FlowTemplateVo vo) {
        return BeanUtil.copyProperties(vo, SimpleFlowTemplate.class);
    }

    public static SimpleFlowHistory parseHistory(FlowHistoryVo vo) {
        return BeanUtil.copyProperties(vo, SimpleFlowHistory.class);
    }

    public static SimpleFlowNodeInstance parseNodeInstance(FlowNodeInstanceVo vo) {
        return BeanUtil.copyProperties(vo, SimpleFlowNodeInstance.class);
    }

    public static SimpleFlowNode parseNode(FlowNodeVo vo) {
        return BeanUtil.copyProperties(vo, SimpleFlowNode.class);
    }

    public static SimpleFlowEdge parseEdge(FlowEdgeVo vo) {
        return BeanUtil.copyProperties(vo, SimpleFlowEdge.class);
    }

    /**
     * The instance's node and node instance maps become the form's lists; a null map stays null.
     */
    public static FlowInstanceForm getInstance(SimpleFlowInstance instance) {
        // Both map fields are skipped here because a map cannot be copied onto a list field; they
        // are filled below from the map values.
        FlowInstanceForm form = BeanUtil.copyProperties(instance, FlowInstanceForm.class, "nodes", "nodeInstances");
        // copyProperties returns null only for a null instance, so this guard also keeps
        // instance.getNodes() from being called on null.
        if (form != null) {
            // Example: nodes {n1: node n1, n2: node n2} becomes a list of two FlowInstanceNodeForm
            // in the map's iteration order; the keys are dropped and instanceId is not set here.
            form.setNodes(toList(FlowInstanceNodeForm.class, instance.getNodes()));
            form.setNodeInstances(toList(FlowNodeInstanceForm.class, instance.getNodeInstances()));
        }
        return form;
    }

    public static FlowTemplateForm getTemplate(SimpleFlowTemplate template) {
        // FlowTemplateForm has no nodes field, so only id, context and edges carry over; template
        // nodes are saved separately.
        return BeanUtil.copyProperties(template, FlowTemplateForm.class);
    }

    public static FlowHistoryForm getHistory(SimpleFlowHistory history) {
        // nodeInstance and prevHistory have no form field, so only the ids and formData carry
        // over.
        return BeanUtil.copyProperties(history, FlowHistoryForm.class);
    }

    public static FlowNodeInstanceForm getNodeInstance(SimpleFlowNodeInstance nodeInstance) {
        return BeanUtil.copyProperties(nodeInstance, FlowNodeInstanceForm.class);
    }

    public static FlowNodeForm getNode(SimpleFlowNode node) {
        // Only the stored string fields carry over; the bean-typed handler fields have no place in
        // the form.
        return BeanUtil.copyProperties(node, FlowNodeForm.class);
    }

    private static <T> List<T> toList(Class<T> type, Map<String, ?> map) {
        return map == null ? null : Convert.toList(type, map.values());
    }
}
