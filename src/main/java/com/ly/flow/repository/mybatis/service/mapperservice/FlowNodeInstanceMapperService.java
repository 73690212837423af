/*
 * Keeps the child tables of a node instance (previous node instance links, global form values,
 * per-approver form values, approvers and origin approvers) in step with a FlowNodeInstanceForm,
 * and reads them back into FlowNodeInstanceVo objects. Each write method follows one pattern: a
 * null collection on the form means nothing is done. Otherwise the method deletes the stored rows
 * for form.getId() that the new collection no longer names, then builds one row per element and
 * passes them to SpringUtil.saveOrUpdateBatch. Each inject method builds an Inject join from the
 * vo's id, or its node id, to a child entity's key, and a callback turns the matched rows into the
 * vo field. Form values are written as a JSON string plus the value's class name, and the read
 * side uses that class name to parse them back.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.ly.flow.repository.data.form.FlowNodeInstanceForm;
import com.ly.flow.repository.data.vo.FlowNodeInstanceVo;
import com.ly.flow.repository.data.vo.FlowNodeVo;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceApproverEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceFormEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceGlobalFormEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceOriginApproverEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstancePrevEntity;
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
import java.util.stream.Collectors;

import org.springframework.core.annotation.Order;

/**
 * @description 节点实例相关mapper service
 */
@Interceptor(
        value = FlowNodeInstanceEntity.class,
        insert = true,
        update = true,
        inject = true
)
@Order(Integer.MIN_VALUE)
public class FlowNodeInstanceMapperService {
    /**
     * 更新或添加上级节点实例后操作
     * @param form 参数
     * @param entity po类
     */
    public void postInsertOrUpdatePrev(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity) {
        // A null list leaves the prev links untouched. An empty list still runs the delete below
        // with only the node-instance filter, so every stored link of this instance is removed and
        // nothing is saved.
        if (form.getPrevNodeInstanceIds() != null) {
            LambdaUpdateWrapper<FlowNodeInstancePrevEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstancePrevEntity::getNodeInstanceId, form.getId())
            ;
            if (!form.getPrevNodeInstanceIds().isEmpty()) {
                // notIn is added only for a non-empty list, so rows whose prev id is still listed
                // survive; e.g. stored prevs [1,2,3] and new [2,4] delete only the row for 3.
                wrapper.notIn(FlowNodeInstancePrevEntity::getPrevNodeInstanceId, form.getPrevNodeInstanceIds());
            }
            // A false result aborts with a RuntimeException before any row is built or saved.
            if (!SpringUtil.delete(FlowNodeInstancePrevEntity.class, wrapper)) {
                throw new RuntimeException("FlowNodeInstancePrevEntity 删除失败");
            }

            // One entity is built per listed id, carrying only the node instance id and the prev
            // id; no row id is set here.
            List<FlowNodeInstancePrevEntity> prevEntities = form.getPrevNodeInstanceIds().parallelStream()
                    .map(prevNodeId -> {
                        FlowNodeInstancePrevEntity e = new FlowNodeInstancePrevEntity();
                        e.setNodeInstanceId(form.getId());
                        e.setPrevNodeInstanceId(prevNodeId);
                        return e;
                    }).collect(Collectors.toList());

            // 执行
            if (!prevEntities.isEmpty()) {
                // The batch call is skipped for an empty list, which only happens when the form
                // passed an empty id list.
                SpringUtil.saveOrUpdateBatch(prevEntities, 1000);
            }
        }
    }

    /**
     * 更新或添加全局节点实例后操作
     * @param form 参数
     * @param entity po类
     */
    public void postInsertOrUpdateForm(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity) {
        // Same null/empty contract as the prev links: null leaves the global form rows alone, and
        // an empty map deletes all of them for this node instance.
        if (form.getFormData() != null) {
            // 清除旧数据
            LambdaUpdateWrapper<FlowNodeInstanceGlobalFormEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstanceGlobalFormEntity::getNodeInstanceId, form.getId())
            ;
            if (!form.getFormData().isEmpty()) {
                // Rows are matched by form key, so with stored keys {a,b} and new keys {b,c} only
                // row a is deleted before rows for b and c are saved.
                wrapper.notIn(FlowNodeInstanceGlobalFormEntity::getFormKey, form.getFormData().keySet());
            }
            if (!SpringUtil.delete(FlowNodeInstanceGlobalFormEntity.class, wrapper)) {
                throw new RuntimeException("FlowNodeInstanceGlobalFormEntity 删除失败");
            }

            // 转换
            List<FlowNodeInstanceGlobalFormEntity> formEntities = form.getFormData().entrySet().parallelStream()
                    .map(entry -> {
                    FlowNodeInstanceGlobalFormEntity e = new FlowNodeInstanceGlobalFormEntity();
                    e.setNodeInstanceId(form.getId());
                    e.setFormKey(entry.getKey());
                    // Optional.of never sees null because the entry itself is non-null. A null
                    // value empties the chain, so both the stored value and the stored class name
                    // become the empty string.
                    e.setFormValue(Optional.of(entry).map(Map.Entry::getValue).map(JsonUtil::obj2String).orElse(""));
                    // The runtime class name of the value, e.g. java.lang.Integer for an Integer,
                    // is what injectFormData later passes to Class.forName to rebuild it. An empty
                    // class name makes the read side drop the key.
                    e.setFormValueClass(Optional.of(entry).map(Map.Entry::getValue).map(Object::getClass).map(Class::getName).orElse(""));
                    return e;
                    }).collect(Collectors.toList());

            // 执行
            if (!formEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(formEntities, 1000);
            }
        }
    }

    /**
     * 更新或添加本地节点实例后操作
     * @param form 参数
     * @param entity po类
     */
    public void postInsertOrUpdateLocalForm(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity) {
        // localFormData maps each approver to that approver's key/value map. Null skips
        // everything, and an empty outer map deletes every local form row of this node instance.
        if (form.getLocalFormData() != null) {
            LambdaUpdateWrapper<FlowNodeInstanceFormEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstanceFormEntity::getNodeInstanceId, form.getId())
            ;
            if (!form.getLocalFormData().isEmpty()) {
                // This first pass only removes rows of approvers that are no longer keys. Rows of
                // the remaining approvers are pruned per key in the loop that follows.
                wrapper.notIn(FlowNodeInstanceFormEntity::getApprover, form.getLocalFormData().keySet());
            }
            if (!SpringUtil.delete(FlowNodeInstanceFormEntity.class, wrapper)) {
                throw new RuntimeException("FlowNodeInstanceFormEntity 删除失败");
            }

            // This second pass deletes, per approver, the rows of this node instance whose keys are
            // no longer in that approver's map, before the rows are re-saved.
            for (Map.Entry<String, Map<String,Object>> entry : form.getLocalFormData().entrySet()) {
                String approver = entry.getKey();
                // Each inner map must be non-null, since isEmpty is called on it below.
                Map<String,Object> formData = entry.getValue();
                LambdaUpdateWrapper<FlowNodeInstanceFormEntity> w = new LambdaUpdateWrapper<>();
                w.eq(FlowNodeInstanceFormEntity::getNodeInstanceId, form.getId())
                        .eq(FlowNodeInstanceFormEntity::getApprover, approver)
                ;
                // For an approver mapped to an empty map, the filter stays on node instance and
                // approver only, so all of that approver's rows go.
                if (!formData.isEmpty()) {
                    w.notIn(FlowNodeInstanceFormEntity::getFormKey, formData.keySet());
                }
                if (!SpringUtil.delete(FlowNodeInstanceFormEntity.class, w)) {
                    throw new RuntimeException("FlowNodeInstanceFormEntity 删除失败");
                }
            }

            // 转换
            List<FlowNodeInstanceFormEntity> formEntities = form.getLocalFormData().entrySet().parallelStream()
                    .flatMap(localFormEntry -> localFormEntry.getValue().entrySet().parallelStream()
                            .map(formEntry -> {
                                FlowNodeInstanceFormEntity e = new FlowNodeInstanceFormEntity();
                                e.setNodeInstanceId(form.getId());
                                e.setApprover(localFormEntry.getKey());
                                e.setFormKey(formEntry.getKey());
                                e.setFormValue(Optional.of(formEntry).map(Map.Entry::getValue).map(JsonUtil::obj2String).orElse(""));
                                e.setFormValueClass(Optional.of(formEntry).map(Map.Entry::getValue).map(Object::getClass).map(Class::getName).orElse(""));
                                return e;
                            })
                    ).collect(Collectors.toList());

            // 执行
            if (!formEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(formEntities, 1000);
            }
        }
    }

    /**
     * 更新或添加操作用户后操作
     * @param form 参数
     * @param entity po类
     */
    public void postInsertOrUpdateApprovers(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity) {
        // Same sync as the prev links, matched on the approver value. Null skips, an empty list
        // removes all approvers of this node instance, and otherwise only approvers absent from
        // the list are deleted.
        if (form.getApprovers() != null) {
            LambdaUpdateWrapper<FlowNodeInstanceApproverEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstanceApproverEntity::getNodeInstanceId, form.getId())
            ;
            if (!form.getApprovers().isEmpty()) {
                wrapper.notIn(FlowNodeInstanceApproverEntity::getApprover, form.getApprovers());
            }
            if (!SpringUtil.delete(FlowNodeInstanceApproverEntity.class, wrapper)) {
                throw new RuntimeException("FlowNodeInstanceApproverEntity 删除失败");
            }

            List<FlowNodeInstanceApproverEntity> approverEntities = form.getApprovers().parallelStream()
                    .map(approver -> {
                        FlowNodeInstanceApproverEntity e = new FlowNodeInstanceApproverEntity();
                        e.setNodeInstanceId(form.getId());
                        e.setApprover(approver);
                        return e;
                    }).collect(Collectors.toList());

            // 执行
            if (!approverEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(approverEntities, 1000);
            }
        }
    }

    /**
     * 更新或添加原操作用户后操作
     * @param form 参数
     * @param entity po类
     */
    public void postInsertOrUpdateOriginApprovers(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity) {
        // Mirrors postInsertOrUpdateApprovers against the origin-approver table, so the two
        // approver sets are stored and pruned independently of each other.
        if (form.getOriginApprovers() != null) {
            LambdaUpdateWrapper<FlowNodeInstanceOriginApproverEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstanceOriginApproverEntity::getNodeInstanceId, form.getId())
            ;
            if (!form.getOriginApprovers().isEmpty()) {
                wrapper.notIn(FlowNodeInstanceOriginApproverEntity::getApprover, form.getOriginApprovers());
            }
            if (!SpringUtil.delete(FlowNodeInstanceOriginApproverEntity.class, wrapper)) {
                throw new RuntimeException("FlowNodeInstanceOriginApproverEntity 删除失败");
            }

            List<FlowNodeInstanceOriginApproverEntity> approverEntities = form.getOriginApprovers().parallelStream()
                    .map(approver -> {
                        FlowNodeInstanceOriginApproverEntity e = new FlowNodeInstanceOriginApproverEntity();
                        e.setNodeInstanceId(form.getId());
                        e.setApprover(approver);
                        return e;
                    }).collect(Collectors.toList());

            // 执行
            if (!approverEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(approverEntities, 1000);
            }
        }
    }

    /**
     * 注入上级节点实例
     * @param vos 流程节点实例信息
     */
    public void injectPrev(Collection<FlowNodeInstanceVo> vos) {
        // A fresh Inject is configured on each call. The join matches each vo's id against the
        // prev entity's nodeInstanceId and hands the callback the vo together with its matching
        // rows.
        Inject<FlowNodeInstanceVo> inject = new Inject<>();
        inject.from(FlowNodeInstanceVo.class)
                .join(FlowNodeInstancePrevEntity.class)
                .key(FlowNodeInstanceVo::getId)
                .on(FlowNodeInstancePrevEntity::getNodeInstanceId)
                .setCollection((nodeInstanceVo, flowNodeInstancePrevEntities) -> {
                    // Only the prev ids are kept from the joined rows, and they are passed to the
                    // vo's setter as a new list.
                    nodeInstanceVo.setPrevNodeInstanceIds(
                            flowNodeInstancePrevEntities.parallelStream()
                                    .map(FlowNodeInstancePrevEntity::getPrevNodeInstanceId)
                                    .collect(Collectors.toList()));
                });
        // process applies the configured join and callback to the given vos.
        inject.process(vos);
    }

    /**
     * 注入全局流程表单数据
     * @param vos 流程节点实例信息
     */
    public void injectFormData(Collection<FlowNodeInstanceVo> vos) {
        Inject<FlowNodeInstanceVo> inject = new Inject<>();
        inject.from(FlowNodeInstanceVo.class)
                .join(FlowNodeInstanceGlobalFormEntity.class)
                .key(FlowNodeInstanceVo::getId)
                .on(FlowNodeInstanceGlobalFormEntity::getNodeInstanceId)
                .setCollection((nodeInstanceVo, flowNodeInstanceGlobalFormEntities) -> {
                    // Rows with a null or empty class name are filtered out. Null values were
                    // written that way, so such keys are absent from the rebuilt map.
                    nodeInstanceVo.setFormData(flowNodeInstanceGlobalFormEntities.parallelStream()
                            .filter(formEntity -> !Objects.equals(null, formEntity.getFormValueClass()) && !Objects.equals("", formEntity.getFormValueClass()))
                            .collect(Collectors.toMap(FlowNodeInstanceGlobalFormEntity::getFormKey, formEntity -> {
                                try {
                                    // The stored class name picks the target type for JSON
                                    // parsing. An unknown class or a parse failure is rethrown
                                    // unchecked. Two rows with the same form key make
                                    // Collectors.toMap throw IllegalStateException, and a null
                                    // parse result makes it throw NullPointerException.
                                    return JsonUtil.string2Obj(formEntity.getFormValue(), Class.forName(formEntity.getFormValueClass()));
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            })));
                }
                );
        inject.process(vos);
    }

    /**
     * 注入本地流程表单数据
     * @param vos 流程节点实例信息
     */
    public void injectLocalFormData(Collection<FlowNodeInstanceVo> vos) {
        Inject<FlowNodeInstanceVo> inject = new Inject<>();
        inject.from(FlowNodeInstanceVo.class)
                .join(FlowNodeInstanceFormEntity.class)
                .key(FlowNodeInstanceVo::getId)
                .on(FlowNodeInstanceFormEntity::getNodeInstanceId)
                .setCollection((nodeInstanceVo, flowNodeInstanceFormEntities) -> {
                    // Rows are grouped by approver and then keyed by form key, rebuilding the
                    // approver-to-key-to-value shape written by postInsertOrUpdateLocalForm. Rows
                    // without a class name are dropped first, so an approver whose values were all
                    // null does not appear at all.
                    nodeInstanceVo.setLocalFormData(flowNodeInstanceFormEntities.parallelStream()
                            .filter(formEntity -> !Objects.equals(null, formEntity.getFormValueClass()) && !Objects.equals("", formEntity.getFormValueClass()))
                            .collect(Collectors.groupingBy(FlowNodeInstanceFormEntity::getApprover,
                                    Collectors.toMap(FlowNodeInstanceFormEntity::getFormKey, formEntity -> {
                                        try {
                                            // Same decoding rule as injectFormData; a duplicate
                                            // form key within one approver's rows throws.
                                            return JsonUtil.string2Obj(formEntity.getFormValue(), Class.forName(formEntity.getFormValueClass()));
                                        } catch (Exception e) {
                                            throw new RuntimeException(e);
                                        }
                                    }))));
                }
                );
        inject.process(vos);
    }

    /**
     * 注入流程节点信息
     * @param vos 流程节点实例信息
     */
    public void injectNodes(Collection<FlowNodeInstanceVo> vos) {
        Inject<FlowNodeInstanceVo> inject = new Inject<>();
        // Unlike the other joins, this one goes from the vo's nodeId to the node entity's id and
        // uses set, so the callback receives a single node entity rather than a collection.
        inject.from(FlowNodeInstanceVo.class)
                .join(FlowInstanceNodeEntity.class)
                .key(FlowNodeInstanceVo::getNodeId)
                .on(FlowInstanceNodeEntity::getId)
                .set((nodeInstanceVo, nodeEntity) -> {
                    FlowNodeVo flowNodeVo = new FlowNodeVo();
                    flowNodeVo.setId(nodeEntity.getId());
                    flowNodeVo.setName(nodeEntity.getName());
                    flowNodeVo.setAlias(nodeEntity.getAlias());
                    flowNodeVo.setCandidate(nodeEntity.getCandidate());
                    // A null flowHandlers value becomes an empty ArrayList. Any other value is
                    // turned into a List of String by Hutool's Convert.toList.
                    flowNodeVo.setFlowHandlers(Optional.ofNullable(nodeEntity.getFlowHandlers()).map(s -> Convert.toList(String.class,s)).orElseGet(ArrayList::new));
                    flowNodeVo.setFlowSelector(nodeEntity.getFlowSelector());
                    flowNodeVo.setFlowCandidateSelector(nodeEntity.getFlowCandidateSelector());
                    flowNodeVo.setType(nodeEntity.getType());
                    nodeInstanceVo.setNode(
                            flowNodeVo
                    );
                });
        inject.process(vos);
    }

    /**
     * 注入流程操作用户
     * @param vos 流程节点实例信息
     */
    public void injectApprovers(Collection<FlowNodeInstanceVo> vos) {
        Inject<FlowNodeInstanceVo> inject = new Inject<>();
        inject.from(FlowNodeInstanceVo.class)
                .join(FlowNodeInstanceApproverEntity.class)
                .key(FlowNodeInstanceVo::getId)
                .on(FlowNodeInstanceApproverEntity::getNodeInstanceId)
                .setCollection((nodeInstanceVo, approverEntities) -> {
                    // The vo's approvers are set to the approver values of the rows joined on its
                    // id.
                    nodeInstanceVo.setApprovers(approverEntities.parallelStream()
                            .map(FlowNodeInstanceApproverEntity::getApprover)
                            .collect(Collectors.toList()));
                }
                );
        inject.process(vos);
    }

    /**
     * 注入原流程操作用户
     * @param vos 流程节点实例信息
     */
    public void injectOriginApprovers(Collection<FlowNodeInstanceVo> vos) {
        Inject<FlowNodeInstanceVo> inject = new Inject<>();
        inject.from(FlowNodeInstanceVo.class)
                .join(FlowNodeInstanceOriginApproverEntity.class)
                .key(FlowNodeInstanceVo::getId)
                .on(FlowNodeInstanceOriginApproverEntity::getNodeInstanceId)
                .setCollection((nodeInstanceVo, approverEntities) -> {
                    // Reads the origin-approver table the same way, separate from the current
                    // approvers that injectApprovers fills.
                    nodeInstanceVo.setOriginApprovers(approverEntities.parallelStream()
                            .map(FlowNodeInstanceOriginApproverEntity::getApprover)
                            .collect(Collectors.toList()));
                }
                );
        inject.process(vos);
    }
}
