/*
 * MyBatis-Plus CRUD mapper for approver rows, one per node instance and approver.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceApproverEntity;

public interface FlowNodeInstanceApproverMapper extends BaseMapper<FlowNodeInstanceApproverEntity> {
}
