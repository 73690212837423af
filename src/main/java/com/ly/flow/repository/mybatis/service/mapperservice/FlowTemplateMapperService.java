/*
 * Writes and reads the parts of a flow template that live outside the template row: its context
 * map, its edges and the nodes those edges reach. The two post methods take the form and the
 * stored entity, whose id must already be set, and write context rows and edge forms keyed by that
 * id. The inject methods fill FlowTemplateVo objects by joining rows on the template id. Nodes are
 * found through edge endpoints and then linked back into each edge, so edges must be injected
 * before nodes.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.ly.flow.core.handler.interfaces.SimpleFlowCandidateSelector;
import com.ly.flow.core.handler.interfaces.SimpleFlowHandler;
import com.ly.flow.core.handler.interfaces.SimpleFlowSelector;
import com.ly.flow.repository.data.form.FlowTemplateForm;
import com.ly.flow.repository.data.vo.FlowEdgeVo;
import com.ly.flow.repository.data.vo.FlowNodeVo;
import com.ly.flow.repository.data.vo.FlowTemplateVo;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateContextEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEdgeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEntity;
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

import org.springframework.core.annotation.Order;

/**
 * injectEdges is listed before injectNodes because injectNodes reads vo.getEdges() to build its
 * node keys and to link nodes into edges.
 */
@Interceptor(value = FlowTemplateEntity.class, insert = true, update = true, inject = true, injectOrder = {"injectEdges", "injectNodes"})
@Order(Integer.MIN_VALUE)
public class FlowTemplateMapperService {
    // Syncs the template's context rows with the form's map. Rows whose key is not in the map are
    // deleted, then one row per entry is written. A null context leaves stored rows untouched.
    public void postInsertOrUpdateContext(FlowTemplateForm form, FlowTemplateEntity entity) {
        if (form.getContext() != null) {
            LambdaUpdateWrapper<FlowTemplateContextEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowTemplateContextEntity::getTemplateId, entity.getId());
            // With an empty map the notIn clause is skipped, so the delete covers every context
            // row of the template. With stored keys a, b, c and form keys a, d, rows b and c are
            // deleted and rows for a and d are written below.
            if (!form.getContext().isEmpty()) {
                wrapper.notIn(FlowTemplateContextEntity::getContextKey, form.getContext().keySet());
            }
            // A failed delete throws before any new row is written.
            if (!SpringUtil.delete(FlowTemplateContextEntity.class, wrapper)) {
                throw new RuntimeException("FlowTemplateContextEntity 删除失败");
            }
            List<FlowTemplateContextEntity> contextEntities = form.getContext().entrySet().parallelStream().map(entry -> {
                FlowTemplateContextEntity e = new FlowTemplateContextEntity();
                e.setTemplateId(entity.getId());
                e.setContextKey(entry.getKey());
                // The value is stored as JSON text, and its runtime class name is stored next to
                // it so injectContext can rebuild the same type. A null value gives empty strings
                // for both.
                e.setContextValue(
                        Optional.of(entry)
                                .map(Map.Entry::getValue)
                                .map(JsonUtil::obj2String)
                                .orElse(""));
                e.setContextValueClass(Optional.of(entry)
                        .map(Map.Entry::getValue)
                        .map(Object::getClass)
                        .map(Class::getName).orElse(""));
                return e;
            }).collect(Collectors.toList());
            if (!contextEntities.isEmpty()) {
                // The rows are handed over with a batch size of 1000. An empty map reaches this
                // point only after the delete, so no save call is made.
                SpringUtil.saveOrUpdateBatch(contextEntities, 1000);
            }
        }
    }

    // Stamps every edge form with the template id before saving, so the edges of a newly inserted
    // template point at its id. A null edge list skips both steps.
    public void postInsertOrUpdateEdge(FlowTemplateForm form, FlowTemplateEntity entity) {
        if (form.getEdges() != null) {
            form.getEdges().parallelStream().forEach(e -> e.setTemplateId(entity.getId()));
            SpringUtil.saveOrUpdateFormBatch(form.getEdges(), 1000);
        }
    }

    // Rebuilds each template's context map from its rows. Rows with a null or empty class name are
    // dropped, so keys whose value was null when saved come back absent rather than null. A class
    // that cannot be loaded, or a value that cannot be parsed, is rethrown as a RuntimeException.
    // A repeated key makes toMap throw.
    public void injectContext(Collection<FlowTemplateVo> vos) {
        Inject<FlowTemplateVo> inject = new Inject<>();
        inject.from(FlowTemplateVo.class)
                .join(FlowTemplateContextEntity.class)
                .key(FlowTemplateVo::getId)
                .on(FlowTemplateContextEntity::getTemplateId)
                .setCollection((vo, list) -> vo.setContext(
                                list.parallelStream().filter(entity -> !Objects.equals(null, entity.getContextValueClass()) && !Objects.equals("", entity.getContextValueClass()))
                                        .collect(Collectors.toMap(FlowTemplateContextEntity::getContextKey,
                                                entity -> {
                                                    try {
                                                        return JsonUtil.string2Obj(entity.getContextValue(), Class.forName(entity.getContextValueClass()));
                                                    } catch (Exception e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                }))));
        inject.process(vos);
    }

    // Copies each edge row of the template into a FlowEdgeVo holding only ids and type. The start
    // and next node objects are filled in later by injectNodes.
    public void injectEdges(Collection<FlowTemplateVo> vos) {
        Inject<FlowTemplateVo> inject = new Inject<>();
        inject.from(FlowTemplateVo.class)
                .join(FlowTemplateEdgeEntity.class)
                .key(FlowTemplateVo::getId)
                .on(FlowTemplateEdgeEntity::getTemplateId)
                .setCollection((vo, list) -> vo.setEdges(
                        list.parallelStream().map(entity -> {
                            FlowEdgeVo e = new FlowEdgeVo();
                            e.setId(entity.getId());
                            e.setStartId(entity.getStartId());
                            e.setNextId(entity.getNextId());
                            e.setType(entity.getType());
                            return e;
                        }).collect(Collectors.toList())
                ));
        inject.process(vos);
    }

    // Each vo is mapped to the distinct start and next ids of its edges, and these are matched
    // against FlowNodeEntity ids. For example, edges 1→2 and 2→3 give keys [1, 2, 3]. A template
    // with null edges gives an empty key list.
    public void injectNodes(Collection<FlowTemplateVo> vos) {
        Inject<FlowTemplateVo> inject = new Inject<>();
        inject.from(FlowTemplateVo.class)
                .join(FlowNodeEntity.class)
                .key(FlowTemplateVo::getId)
                .map(vo -> Stream.of(vo).filter(e -> e.getEdges() != null)
                        .flatMap(e -> Stream.concat(
                                e.getEdges().parallelStream().map(FlowEdgeVo::getStartId),
                                e.getEdges().parallelStream().map(FlowEdgeVo::getNextId)))
                        .distinct()
                        .collect(Collectors.toList()))
                .on(FlowNodeEntity::getId)
                .setCollection((vo, list) -> {
                    vo.setNodes(
                            list.parallelStream().map(entity -> {
                                FlowNodeVo node = new FlowNodeVo();
                                node.setId(entity.getId());
                                node.setName(entity.getName());
                                node.setAlias(entity.getAlias());
                                node.setCandidate(entity.getCandidate());
                                // The handler names are stored as one string and split into a list
                                // by Hutool Convert. A null value yields an empty list, so the
                                // handler lookup below always has a list to stream.
                                node.setFlowHandlers(Optional.ofNullable(entity.getFlowHandlers())
                                        .map(s -> Convert.toList(String.class, s))
                                        .orElseGet(ArrayList::new));
                                node.setFlowSelector(entity.getFlowSelector());
                                node.setFlowCandidateSelector(entity.getFlowCandidateSelector());
                                node.setType(entity.getType());
                                // Each handler class name expands to every Spring bean of that
                                // type, cast to SimpleFlowHandler. A name that fails to load is
                                // printed and adds nothing, so the node ends up with fewer
                                // handlers instead of failing.
                                node.setSimpleFlowHandlers(node.getFlowHandlers().parallelStream().flatMap(flowHandler -> {
                                    try {
                                        return SpringUtil.getBeansOfType(Class.forName(flowHandler)).values().parallelStream().map(SimpleFlowHandler.class::cast);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return Stream.empty();
                                }).collect(Collectors.toList()));
                                // The selector bean is looked up only for a non-empty class name.
                                // A lookup failure is printed and leaves simpleFlowSelector unset.
                                if (!Objects.equals(null, node.getFlowSelector()) &&
                                        !Objects.equals("", node.getFlowSelector())) {
                                    try {
                                        node.setSimpleFlowSelector(
                                                (SimpleFlowSelector) SpringUtil.getBean(Class.forName(node.getFlowSelector())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Same rule as the selector: an empty name or a failed lookup
                                // leaves simpleFlowCandidateSelector unset.
                                if (!Objects.equals(null, node.getFlowCandidateSelector()) &&
                                        !Objects.equals("", node.getFlowCandidateSelector())) {
                                    try {
                                        node.setSimpleFlowCandidateSelector(
                                                (SimpleFlowCandidateSelector) SpringUtil.getBean(Class.forName(node.getFlowCandidateSelector())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The nodes are collected into a map by id, and a repeated id
                                // makes toMap throw.
                                return node;
                            }).collect(Collectors.toMap(FlowNodeVo::getId, Function.identity()))
                    );
                    // Links each edge to its node objects by id. An id that matches no node row
                    // leaves start or next null.
                    if (vo.getEdges() != null) {
                        for (FlowEdgeVo edge : vo.getEdges()) {
                            edge.setStart(vo.getNodes().get(edge.getStartId()));
                            edge.setNext(vo.getNodes().get(edge.getNextId()));
                        }
                    }
                });
        inject.process(vos);
    }
}
