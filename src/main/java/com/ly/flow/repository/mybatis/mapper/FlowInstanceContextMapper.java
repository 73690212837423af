/*
 * MyBatis-Plus CRUD mapper for instance context rows, one per instance and key.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceContextEntity;

public interface FlowInstanceContextMapper extends BaseMapper<FlowInstanceContextEntity> {
}
