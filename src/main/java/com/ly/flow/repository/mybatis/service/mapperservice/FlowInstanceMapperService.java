/*
 * Persists a flow instance's child data and rebuilds it on read. Each post method takes the form
 * and the entity whose id ties the children to it. Context, node instance links and current node
 * instance links are synced by deleting rows missing from the form and then saving the rest.
 * Histories, edges and nodes are stamped with the instance id and saved as forms. The inject
 * methods each join instance view objects to one related type by instance id or template id,
 * producing view objects, maps keyed by id, or Spring beans resolved from class names. injectEdges
 * reads the node map that injectNodes builds.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.ly.flow.core.handler.interfaces.SimpleFlowCandidateSelector;
import com.ly.flow.core.handler.interfaces.SimpleFlowHandler;
import com.ly.flow.core.handler.interfaces.SimpleFlowSelector;
import com.ly.flow.repository.data.form.FlowInstanceForm;
import com.ly.flow.repository.data.form.FlowNodeInstanceForm;
import com.ly.flow.repository.data.vo.FlowEdgeVo;
import com.ly.flow.repository.data.vo.FlowHistoryVo;
import com.ly.flow.repository.data.vo.FlowInstanceVo;
import com.ly.flow.repository.data.vo.FlowNodeInstanceVo;
import com.ly.flow.repository.data.vo.FlowNodeVo;
import com.ly.flow.repository.data.vo.FlowTemplateVo;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceContextEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceCurrentNodeInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEdgeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeInstanceEntity;
import com.ly.flow.repository.mybatis.util.JsonUtil;
import com.ly.mybatis.mapperservice.annotation.Interceptor;
import com.ly.mybatis.mapperservice.service.join.Inject;
import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

// nodes must be injected before edges, since edges resolve their start/next nodes from them
@Interceptor(value = FlowInstanceEntity.class, insert = true, update = true, inject = true, injectOrder = {"injectNodeInstances", "injectCurrentNodeInstanceIds", "injectNodes", "injectEdges"})
@Order(Ordered.HIGHEST_PRECEDENCE)
public class FlowInstanceMapperService {
    // Works like postInsertOrUpdateForm in the history service: a null context leaves stored rows
    // alone, and an empty one deletes them all. Otherwise keys not in the map are deleted, then
    // one row per entry is saved, passing 1000 as the batch size.
    public void postInsertOrUpdateContext(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getContext() != null) {
            LambdaUpdateWrapper<FlowInstanceContextEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowInstanceContextEntity::getInstanceId, entity.getId());
            if (!form.getContext().isEmpty()) {
                wrapper.notIn(FlowInstanceContextEntity::getContextKey, form.getContext().keySet());
            }
            // If the delete reports failure, the method throws before saving, so no new rows
            // follow a failed cleanup.
            if (!SpringUtil.delete(FlowInstanceContextEntity.class, wrapper)) {
                throw new RuntimeException("FlowInstanceContextEntity 删除失败");
            }
            List<FlowInstanceContextEntity> contextEntities = form.getContext().entrySet().parallelStream().map(entry -> {
                FlowInstanceContextEntity e = new FlowInstanceContextEntity();
                e.setInstanceId(entity.getId());
                e.setContextKey(entry.getKey());
                // The entry itself is never null, so Optional.of is fine here. A null value maps
                // to an empty string and, on the next line, to an empty class name, which
                // injectContext drops when reading.
                e.setContextValue(Optional.of(entry).map(Map.Entry::getValue).map(JsonUtil::obj2String).orElse(""));
                e.setContextValueClass(Optional.of(entry).map(Map.Entry::getValue).map(Object::getClass).map(Class::getName).orElse(""));
                return e;
            }).collect(Collectors.toList());
            if (!contextEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(contextEntities, 1000);
            }
        }
    }

    // Stamps every history form with this instance's id before saving, so each child points at its
    // parent; stored histories missing from the list are not deleted here.
    public void postInsertOrUpdateHistories(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getHistories() != null) {
            form.getHistories().parallelStream().forEach(history -> history.setInstanceId(entity.getId()));
            SpringUtil.saveOrUpdateFormBatch(form.getHistories(), 1000);
        }
    }

    // Same pattern as histories: each edge form gets the instance id, then all are saved; a null
    // list skips the step.
    public void postInsertOrUpdateEdges(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getEdges() != null) {
            form.getEdges().parallelStream().forEach(edge -> edge.setInstanceId(entity.getId()));
            SpringUtil.saveOrUpdateFormBatch(form.getEdges(), 1000);
        }
    }

    // Same pattern for node forms; stored nodes absent from the list stay in place.
    public void postInsertOrUpdateNodes(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getNodes() != null) {
            form.getNodes().parallelStream().forEach(node -> node.setInstanceId(entity.getId()));
            SpringUtil.saveOrUpdateFormBatch(form.getNodes(), 1000);
        }
    }

    // Keeps link rows in step with the form: node instances are saved first, so new ones have
    // their ids, then links to node instances not in the form are removed and links are saved.
    public void postInsertOrUpdateNodeInstances(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getNodeInstances() != null) {
            SpringUtil.saveOrUpdateFormBatch(form.getNodeInstances(), 1000);
            LambdaUpdateWrapper<FlowInstanceNodeInstanceEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowInstanceNodeInstanceEntity::getInstanceId, entity.getId());
            if (!form.getNodeInstances().isEmpty()) {
                // The link rows kept are those whose node instance id is in this list; ids [5, 7]
                // keep links to 5 and 7 and delete a link to 9.
                wrapper.notIn(FlowInstanceNodeInstanceEntity::getNodeInstanceId, form.getNodeInstances().parallelStream().map(FlowNodeInstanceForm::getId).collect(Collectors.toList()));
            }
            if (!SpringUtil.delete(FlowInstanceNodeInstanceEntity.class, wrapper)) {
                throw new RuntimeException("FlowInstanceNodeInstanceEntity 删除失败");
            }
            List<FlowInstanceNodeInstanceEntity> nodeInstanceEntities = form.getNodeInstances().parallelStream().map(nodeInstance -> {
                FlowInstanceNodeInstanceEntity e = new FlowInstanceNodeInstanceEntity();
                e.setInstanceId(entity.getId());
                e.setNodeInstanceId(nodeInstance.getId());
                return e;
            }).collect(Collectors.toList());
            SpringUtil.saveOrUpdateBatch(nodeInstanceEntities, 1000);
        }
    }

    // Replaces the current node instance ids. With [5], the stored row for 5 stays and every other
    // row of this instance is deleted; an empty list deletes them all and saves nothing.
    public void postInsertOrUpdateCurrentNodeInstanceIds(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getCurrentNodeInstanceIds() != null) {
            LambdaUpdateWrapper<FlowInstanceCurrentNodeInstanceEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowInstanceCurrentNodeInstanceEntity::getInstanceId, entity.getId());
            if (!form.getCurrentNodeInstanceIds().isEmpty()) {
                wrapper.notIn(FlowInstanceCurrentNodeInstanceEntity::getNodeInstanceId, form.getCurrentNodeInstanceIds());
            }
            if (!SpringUtil.delete(FlowInstanceCurrentNodeInstanceEntity.class, wrapper)) {
                throw new RuntimeException("FlowInstanceCurrentNodeInstanceEntity 删除失败");
            }
            List<FlowInstanceCurrentNodeInstanceEntity> currentNodeInstanceEntities = form.getCurrentNodeInstanceIds().parallelStream().map(nodeInstanceId -> {
                FlowInstanceCurrentNodeInstanceEntity e = new FlowInstanceCurrentNodeInstanceEntity();
                e.setInstanceId(entity.getId());
                e.setNodeInstanceId(nodeInstanceId);
                return e;
            }).collect(Collectors.toList());
            if (!currentNodeInstanceEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(currentNodeInstanceEntities, 1000);
            }
        }
    }

    // Rebuilds the context map from its rows. Rows with a null or empty class name are skipped,
    // duplicate keys make toMap throw IllegalStateException, and a bad class name or bad JSON is
    // rethrown as a RuntimeException.
    public void injectContext(Collection<FlowInstanceVo> vos) {
        Inject<FlowInstanceVo> inject = new Inject<>();
        inject.from(FlowInstanceVo.class)
                .join(FlowInstanceContextEntity.class).key(FlowInstanceVo::getId).on(FlowInstanceContextEntity::getInstanceId)
                .setCollection((flowInstanceVo, flowInstanceContextEntities) -> {
                    flowInstanceVo.setContext(flowInstanceContextEntities.parallelStream().filter(contextEntity -> !Objects.equals(null, contextEntity.getContextValueClass()) && !Objects.equals("", contextEntity.getContextValueClass())).collect(Collectors.toMap(FlowInstanceContextEntity::getContextKey, contextEntity -> {
                        try {
                            return JsonUtil.string2Obj(contextEntity.getContextValue(), Class.forName(contextEntity.getContextValueClass()));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    })));
                });
        inject.process(vos);
    }

    // Attaches every history whose instance id matches, as a collection of history view objects.
    public void injectHistories(Collection<FlowInstanceVo> vos) {
        Inject<FlowInstanceVo> inject = new Inject<>();
        inject.from(FlowInstanceVo.class)
                .join(FlowHistoryVo.class).key(FlowInstanceVo::getId).on(FlowHistoryVo::getInstanceId)
                .setCollection(FlowInstanceVo::setHistories);
        inject.process(vos);
    }

    // Builds edge view objects from the rows and links each to its start and next node by looking
    // up the ids in the node map; an id missing from the map leaves that end null.
    public void injectEdges(Collection<FlowInstanceVo> vos) {
        Inject<FlowInstanceVo> inject = new Inject<>();
        inject.from(FlowInstanceVo.class)
                .join(FlowInstanceEdgeEntity.class).key(FlowInstanceVo::getId).on(FlowInstanceEdgeEntity::getInstanceId)
                .setCollection((flowInstanceVo, flowInstanceEdgeEntities) -> flowInstanceVo.setEdges(flowInstanceEdgeEntities.parallelStream().map(edgeEntity -> {
                    FlowEdgeVo edgeVo = new FlowEdgeVo();
                    edgeVo.setId(edgeEntity.getId());
                    edgeVo.setStartId(edgeEntity.getStartId());
                    edgeVo.setNextId(edgeEntity.getNextId());
                    edgeVo.setType(edgeEntity.getType());
                    // getNodes() must already hold the map built by injectNodes; if it is still
                    // null, this lookup throws NullPointerException.
                    edgeVo.setStart(flowInstanceVo.getNodes().get(edgeVo.getStartId()));
                    edgeVo.setNext(flowInstanceVo.getNodes().get(edgeVo.getNextId()));
                    return edgeVo;
                }).collect(Collectors.toList())));
        inject.process(vos);
    }

    // Turns node rows into view objects keyed by node id; duplicate ids make toMap throw
    // IllegalStateException.
    public void injectNodes(Collection<FlowInstanceVo> vos) {
        Inject<FlowInstanceVo> inject = new Inject<>();
        inject.from(FlowInstanceVo.class)
                .join(FlowInstanceNodeEntity.class).key(FlowInstanceVo::getId).on(FlowInstanceNodeEntity::getInstanceId)
                .setCollection((flowInstanceVo, flowInstanceNodeEntities) -> flowInstanceVo.setNodes(flowInstanceNodeEntities.parallelStream().map((nodeEntity) -> {
                    FlowNodeVo flowNodeVo = new FlowNodeVo();
                    flowNodeVo.setId(nodeEntity.getId());
                    flowNodeVo.setName(nodeEntity.getName());
                    flowNodeVo.setAlias(nodeEntity.getAlias());
                    flowNodeVo.setCandidate(nodeEntity.getCandidate());
                    // A null handler string becomes an empty list, so the handler stream below
                    // yields nothing.
                    flowNodeVo.setFlowHandlers(Optional.ofNullable(nodeEntity.getFlowHandlers()).map(s -> Convert.toList(String.class, s)).orElseGet(ArrayList::new));
                    flowNodeVo.setFlowSelector(nodeEntity.getFlowSelector());
                    flowNodeVo.setFlowCandidateSelector(nodeEntity.getFlowCandidateSelector());
                    flowNodeVo.setType(nodeEntity.getType());
                    // resolve handler, selector and candidate selector beans from their class names
                    flowNodeVo.setSimpleFlowHandlers(flowNodeVo.getFlowHandlers().parallelStream().flatMap(flowHandler -> {
                        try {
                            return SpringUtil.getBeansOfType(Class.forName(flowHandler)).values().parallelStream().map(SimpleFlowHandler.class::cast);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Stream.empty();
                    }).collect(Collectors.toList()));
                    // The selector is looked up only for a non-empty class name. If loading,
                    // lookup or the cast fails, the error is printed and the selector stays unset.
                    if (!Objects.equals(null, flowNodeVo.getFlowSelector()) && !Objects.equals("", flowNodeVo.getFlowSelector())) {
                        try {
                            flowNodeVo.setSimpleFlowSelector((SimpleFlowSelector) SpringUtil.getBean(Class.forName(flowNodeVo.getFlowSelector())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Same rule for the candidate selector.
                    if (!Objects.equals(null, flowNodeVo.getFlowCandidateSelector()) && !Objects.equals("", flowNodeVo.getFlowCandidateSelector())) {
                        try {
                            flowNodeVo.setSimpleFlowCandidateSelector((SimpleFlowCandidateSelector) SpringUtil.getBean(Class.forName(flowNodeVo.getFlowCandidateSelector())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return flowNodeVo;
                }).collect(Collectors.toMap(FlowNodeVo::getId, Function.identity()))));
        inject.process(vos);
    }

    // Two-step join: instance id to link rows, then each link's node instance id to node instance
    // view objects. The result is collected into a map keyed by node instance id.
    public void injectNodeInstances(Collection<FlowInstanceVo> vos) {
        Inject<FlowInstanceVo> inject = new Inject<>();
        inject.from(FlowInstanceVo.class)
                .join(FlowInstanceNodeInstanceEntity.class).key(FlowInstanceVo::getId).on(FlowInstanceNodeInstanceEntity::getInstanceId).sub()
                .join(FlowNodeInstanceVo.class).key(FlowInstanceNodeInstanceEntity::getNodeInstanceId).on(FlowNodeInstanceVo::getId)
                .setCollection((instanceVo, nodeInstanceVos) -> instanceVo.setNodeInstances(nodeInstanceVos.parallelStream().collect(Collectors.toMap(FlowNodeInstanceVo::getId, Function.identity()))));
        inject.process(vos);
    }

    // Attaches the template whose id equals the instance's template id.
    public void injectTemplate(Collection<FlowInstanceVo> vos) {
        Inject<FlowInstanceVo> inject = new Inject<>();
        inject.from(FlowInstanceVo.class)
                .join(FlowTemplateVo.class).key(FlowInstanceVo::getTemplateId).on(FlowTemplateVo::getId)
                .set(FlowInstanceVo::setTemplate);
        inject.process(vos);
    }

    // Collects the node instance ids of the current rows into a plain list, in the order the rows
    // are passed in.
    public void injectCurrentNodeInstanceIds(Collection<FlowInstanceVo> vos) {
        Inject<FlowInstanceVo> inject = new Inject<>();
        inject.from(FlowInstanceVo.class)
                .join(FlowInstanceCurrentNodeInstanceEntity.class).key(FlowInstanceVo::getId).on(FlowInstanceCurrentNodeInstanceEntity::getInstanceId)
                .setCollection((flowInstanceVo, flowInstanceCurrentNodeInstanceEntities) -> {
                    flowInstanceVo.setCurrentNodeInstanceIds(flowInstanceCurrentNodeInstanceEntities.parallelStream().map(FlowInstanceCurrentNodeInstanceEntity::getNodeInstanceId).collect(Collectors.toList()));
                });
        inject.process(vos);
    }
}
