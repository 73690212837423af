/*
 * MyBatis-Plus CRUD mapper for an instance's own node rows.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;

public interface FlowInstanceNodeMapper extends BaseMapper<FlowInstanceNodeEntity> {
}
