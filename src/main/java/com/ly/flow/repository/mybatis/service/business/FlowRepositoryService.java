/*
 * Implements SimpleFlowRepository on the SpringUtil mapper-service helper, translating between the
 * engine's SimpleFlow model objects and MyBatis entities, forms and VOs. Each query loads one
 * record by id with SpringUtil.detail, unwraps it with getOrException so a failed lookup surfaces
 * as a RuntimeException with a per-type message, and hands the value to a SimpleFlowAdaptor parse
 * method. Node and edge queries first copy entity fields by hand into a FlowNodeVo or FlowEdgeVo.
 * Each sync method converts the model to a form through SimpleFlowAdaptor and writes it with
 * insertOrUpdateForm, reporting the outcome as a boolean.
 */
package com.ly.flow.repository.mybatis.service.business;

import cn.hutool.core.convert.Convert;

import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;
import com.ly.flow.repository.data.adaptor.SimpleFlowAdaptor;
import com.ly.flow.repository.data.form.FlowHistoryForm;
import com.ly.flow.repository.data.form.FlowInstanceForm;
import com.ly.flow.repository.data.form.FlowNodeForm;
import com.ly.flow.repository.data.form.FlowNodeInstanceForm;
import com.ly.flow.repository.data.form.FlowTemplateForm;
import com.ly.flow.repository.data.vo.FlowEdgeVo;
import com.ly.flow.repository.data.vo.FlowHistoryVo;
import com.ly.flow.repository.data.vo.FlowInstanceVo;
import com.ly.flow.repository.data.vo.FlowNodeInstanceVo;
import com.ly.flow.repository.data.vo.FlowNodeVo;
import com.ly.flow.repository.data.vo.FlowTemplateVo;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEdgeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEdgeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEntity;
import com.ly.mybatis.mapperservice.model.Result;
import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.util.ArrayList;
import java.util.Optional;

/**
 * 流程存储服务类
 */
public class FlowRepositoryService implements SimpleFlowRepository {
    //------------------queryFlow-----------------------------------

    @Override
    public SimpleFlowInstance queryFlowInstance(String id) {
        // The entity class selects what is looked up, while the result is typed as a
        // FlowInstanceVo that parseInstance consumes directly, so no field copying is needed here,
        // unlike the node and edge queries.
        Result<FlowInstanceVo> result = SpringUtil.detail(FlowInstanceEntity.class, id);
        // getOrException returns the value or throws the exception built by this supplier; the
        // message names the record kind, so a caller can tell which lookup failed.
        FlowInstanceVo flowInstanceVo = result.getOrException(() -> new RuntimeException("查询流程实例失败"));
        return SimpleFlowAdaptor.parseInstance(flowInstanceVo);
    }

    @Override
    public SimpleFlowTemplate queryFlowTemplate(String id) {
        Result<FlowTemplateVo> result = SpringUtil.detail(FlowTemplateEntity.class, id);
        FlowTemplateVo flowTemplateVo = result.getOrException(() -> new RuntimeException("查询模板失败"));
        return SimpleFlowAdaptor.parseTemplate(flowTemplateVo);
    }

    @Override
    public SimpleFlowHistory queryFlowHistory(String id) {
        Result<FlowHistoryVo> result = SpringUtil.detail(FlowHistoryEntity.class, id);
        FlowHistoryVo flowHistoryVo = result.getOrException(() -> new RuntimeException("查询流程历史失败"));
        return SimpleFlowAdaptor.parseHistory(flowHistoryVo);
    }

    @Override
    public SimpleFlowNodeInstance queryFlowNodeInstance(String id) {
        Result<FlowNodeInstanceVo> result = SpringUtil.detail(FlowNodeInstanceEntity.class, id);
        FlowNodeInstanceVo flowNodeInstanceVo = result.getOrException(() -> new RuntimeException("查询流程节点实例失败"));
        return SimpleFlowAdaptor.parseNodeInstance(flowNodeInstanceVo);
    }

    @Override
    public SimpleFlowNode queryFlowInstanceNode(String id) {
        // This query reads the raw entity rather than a VO, so its fields are copied into a
        // FlowNodeVo below to reuse parseNode, the same parser the template node query uses.
        Result<FlowInstanceNodeEntity> result = SpringUtil.detail(FlowInstanceNodeEntity.class, id);
        FlowInstanceNodeEntity entity = result.getOrException(() -> new RuntimeException("查询流程实例节点失败"));
        // Any FlowNodeVo field not set in the following lines keeps its default when passed to
        // parseNode.
        FlowNodeVo flowNodeVo = new FlowNodeVo();
        flowNodeVo.setId(entity.getId());
        flowNodeVo.setName(entity.getName());
        flowNodeVo.setAlias(entity.getAlias());
        flowNodeVo.setCandidate(entity.getCandidate());
        // A null flowHandlers column becomes an empty list, not null. A non-null value goes
        // through Hutool Convert.toList, which for a string such as "a,b" gives ["a", "b"].
        flowNodeVo.setFlowHandlers(Optional.ofNullable(entity.getFlowHandlers()).map(s -> Convert.toList(String.class, s)).orElseGet(ArrayList::new));
        flowNodeVo.setFlowSelector(entity.getFlowSelector());
        flowNodeVo.setFlowCandidateSelector(entity.getFlowCandidateSelector());
        flowNodeVo.setType(entity.getType());
        return SimpleFlowAdaptor.parseNode(flowNodeVo);
    }

    @Override
    public SimpleFlowNode queryFlowTemplateNode(String id) {
        // Template nodes are read from FlowNodeEntity, the same entity type syncFlowTemplateNode
        // writes, so a node saved there can be fetched here by its id.
        Result<FlowNodeEntity> result = SpringUtil.detail(FlowNodeEntity.class, id);
        FlowNodeEntity entity = result.getOrException(() -> new RuntimeException("查询模板节点失败"));
        FlowNodeVo flowNodeVo = new FlowNodeVo();
        flowNodeVo.setId(entity.getId());
        flowNodeVo.setName(entity.getName());
        flowNodeVo.setAlias(entity.getAlias());
        flowNodeVo.setCandidate(entity.getCandidate());
        // This has the same null-to-empty-list rule as the instance node query above.
        flowNodeVo.setFlowHandlers(Optional.ofNullable(entity.getFlowHandlers()).map(s -> Convert.toList(String.class, s)).orElseGet(ArrayList::new));
        flowNodeVo.setFlowSelector(entity.getFlowSelector());
        flowNodeVo.setFlowCandidateSelector(entity.getFlowCandidateSelector());
        flowNodeVo.setType(entity.getType());
        return SimpleFlowAdaptor.parseNode(flowNodeVo);
    }

    @Override
    public SimpleFlowEdge queryFlowInstanceEdge(String id) {
        // Only id, startId, nextId and type are carried from the entity into the FlowEdgeVo given
        // to parseEdge.
        Result<FlowInstanceEdgeEntity> result = SpringUtil.detail(FlowInstanceEdgeEntity.class, id);
        FlowInstanceEdgeEntity flowInstanceEdgeEntity = result.getOrException(() -> new RuntimeException("查询流程实例边失败"));
        FlowEdgeVo edgeVo = new FlowEdgeVo();
        edgeVo.setId(flowInstanceEdgeEntity.getId());
        edgeVo.setStartId(flowInstanceEdgeEntity.getStartId());
        edgeVo.setNextId(flowInstanceEdgeEntity.getNextId());
        edgeVo.setType(flowInstanceEdgeEntity.getType());
        return SimpleFlowAdaptor.parseEdge(edgeVo);
    }

    @Override
    public SimpleFlowEdge queryFlowTemplateEdge(String id) {
        // Template edges come from FlowTemplateEdgeEntity instead of the instance edge entity,
        // then go through the same four-field mapping and parseEdge.
        Result<FlowTemplateEdgeEntity> result = SpringUtil.detail(FlowTemplateEdgeEntity.class, id);
        FlowTemplateEdgeEntity flowTemplateEdgeEntity = result.getOrException(() -> new RuntimeException("查询模板边失败"));
        FlowEdgeVo edgeVo = new FlowEdgeVo();
        edgeVo.setId(flowTemplateEdgeEntity.getId());
        edgeVo.setStartId(flowTemplateEdgeEntity.getStartId());
        edgeVo.setNextId(flowTemplateEdgeEntity.getNextId());
        edgeVo.setType(flowTemplateEdgeEntity.getType());
        return SimpleFlowAdaptor.parseEdge(edgeVo);
    }
//----------------syncFlow-----------------------------------------

    @Override
    public boolean syncFlowInstance(SimpleFlowInstance flowInstance) {
        // The adaptor turns the engine model into a form; insertOrUpdateForm lets the same call
        // store a new instance or a changed one.
        FlowInstanceForm form = SimpleFlowAdaptor.getInstance(flowInstance);
        Result<FlowInstanceEntity> result = SpringUtil.insertOrUpdateForm(form);
        // A result that is not successful yields false here rather than an exception, unlike the
        // query methods, so callers must check the returned flag.
        return result.isSuccess();
    }

    @Override
    public boolean syncFlowTemplate(SimpleFlowTemplate flowTemplate) {
        // Same form-and-upsert path as instance sync, with the result typed to FlowTemplateEntity.
        FlowTemplateForm form = SimpleFlowAdaptor.getTemplate(flowTemplate);
        Result<FlowTemplateEntity> result = SpringUtil.insertOrUpdateForm(form);
        return result.isSuccess();
    }

    @Override
    public boolean syncFlowHistory(SimpleFlowHistory flowHistory) {
        // History records are written through the same upsert path, so syncing a history with an
        // existing id goes through the same insertOrUpdateForm call as a new one.
        FlowHistoryForm form = SimpleFlowAdaptor.getHistory(flowHistory);
        Result<FlowHistoryEntity> result = SpringUtil.insertOrUpdateForm(form);
        return result.isSuccess();
    }

    @Override
    public boolean syncFlowNodeInstance(SimpleFlowNodeInstance flowNodeInstance) {
        // Node instances follow the same pattern, with failure reported only through the returned
        // boolean.
        FlowNodeInstanceForm form = SimpleFlowAdaptor.getNodeInstance(flowNodeInstance);
        Result<FlowNodeInstanceEntity> result = SpringUtil.insertOrUpdateForm(form);
        return result.isSuccess();
    }

    @Override
    public boolean syncFlowTemplateNode(SimpleFlowNode flowNode) {
        // The form maps to FlowNodeEntity, the entity queryFlowTemplateNode reads back.
        FlowNodeForm form = SimpleFlowAdaptor.getNode(flowNode);
        Result<FlowNodeEntity> result = SpringUtil.insertOrUpdateForm(form);
        return result.isSuccess();
    }
}
