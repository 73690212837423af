/*
 * Stores a flow history's form data as one JSON row per key, and fills history view objects with
 * related rows. postInsertOrUpdateForm deletes the stored keys that are no longer in the form,
 * then saves one row per entry. Each inject method builds a join from history view objects to
 * another type and runs it over the given collection. injectForm turns each stored row back into
 * an object of its recorded class.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.ly.flow.repository.data.form.FlowHistoryForm;
import com.ly.flow.repository.data.vo.FlowHistoryVo;
import com.ly.flow.repository.data.vo.FlowNodeInstanceVo;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryFormEntity;
import com.ly.flow.repository.mybatis.util.JsonUtil;
import com.ly.mybatis.mapperservice.annotation.Interceptor;
import com.ly.mybatis.mapperservice.service.join.Inject;
import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Interceptor(value = FlowHistoryEntity.class, insert = true, update = true, inject = true)
@Order(Ordered.HIGHEST_PRECEDENCE)
public class FlowHistoryMapperService {
    /**
     * Does nothing when the form data is null, so stored rows stay untouched; an empty map instead
     * clears them all.
     */
    public void postInsertOrUpdateForm(FlowHistoryForm form, FlowHistoryEntity entity) {
        if (form.getFormData() != null) {
            // drop stored form entries whose keys are no longer in the form
            LambdaUpdateWrapper<FlowHistoryFormEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowHistoryFormEntity::getHistoryId, entity.getId());
            // With an empty map no key filter is added, so the delete matches every row of this
            // history; with keys {a, b} and stored rows {a, c}, only c is removed.
            if (!form.getFormData().isEmpty()) {
                wrapper.notIn(FlowHistoryFormEntity::getFormKey, form.getFormData().keySet());
            }
            // A false result from the delete throws an unchecked exception before any row is
            // saved.
            if (!SpringUtil.delete(FlowHistoryFormEntity.class, wrapper)) {
                throw new RuntimeException("FlowHistoryFormEntity 删除失败");
            }
            // values are stored as JSON together with their class name for later deserialization
            List<FlowHistoryFormEntity> formEntities = form.getFormData().entrySet().parallelStream().map((entry) -> {
                FlowHistoryFormEntity formEntity = new FlowHistoryFormEntity();
                formEntity.setHistoryId(entity.getId());
                formEntity.setFormKey(entry.getKey());
                // A null value is stored as an empty string with an empty class name, which
                // injectForm filters out, so that key is absent when read back.
                formEntity.setFormValue(Optional.ofNullable(entry.getValue()).map(JsonUtil::obj2String).orElse(""));
                formEntity.setFormValueClass(entry.getValue() == null ? "" : entry.getValue().getClass().getName());
                return formEntity;
            }).collect(Collectors.toList());
            if (!formEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(formEntities, 1000);
            }
        }
    }


    public void injectForm(Collection<FlowHistoryVo> vos) {
        Inject<FlowHistoryVo> inject = new Inject<>();
        inject.from(FlowHistoryVo.class)
                .join(FlowHistoryFormEntity.class).key(FlowHistoryVo::getId).on(FlowHistoryFormEntity::getHistoryId)
                .setCollection((historyVo, flowHistoryFormEntities) -> {
                    // Rows without a class name are skipped; Collectors.toMap throws
                    // IllegalStateException if two kept rows share a form key.
                    historyVo.setFormData(flowHistoryFormEntities.parallelStream().filter(formEntity -> !Objects.equals(null, formEntity.getFormValueClass()) && !Objects.equals("", formEntity.getFormValueClass())).collect(Collectors.toMap(FlowHistoryFormEntity::getFormKey, formEntity -> {
                        try {
                            // An unloadable class name or unparsable JSON is wrapped in a
                            // RuntimeException, so one bad row fails the whole call.
                            return JsonUtil.string2Obj(formEntity.getFormValue(), Class.forName(formEntity.getFormValueClass()));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    })));
                });
        inject.process(vos);
    }

    /**
     * Gives each history the node instance view object whose id equals its node instance id.
     */
    public void injectFlowNodeInstance(Collection<FlowHistoryVo> vos) {
        Inject<FlowHistoryVo> inject = new Inject<>();
        inject.from(FlowHistoryVo.class)
                .join(FlowNodeInstanceVo.class).key(FlowHistoryVo::getNodeInstanceId).on(FlowNodeInstanceVo::getId)
                .set(FlowHistoryVo::setNodeInstance);
        inject.process(vos);
    }

    /**
     * Self-join: each history gets, as its previous history, the history whose id equals its
     * prevId.
     */
    public void injectPrevHistory(Collection<FlowHistoryVo> vos) {
        Inject<FlowHistoryVo> inject = new Inject<>();
        inject.from(FlowHistoryVo.class)
                .join(FlowHistoryVo.class).key(FlowHistoryVo::getPrevId).on(FlowHistoryVo::getId)
                .set(FlowHistoryVo::setPrevHistory);
        inject.process(vos);
    }
}
