/*
 * Node form plus instanceId, tying an instance's own node to it.
 */
package com.ly.flow.repository.data.form;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程实例节点表单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FlowInstanceNodeForm extends FlowNodeForm {
    private String instanceId;
}
