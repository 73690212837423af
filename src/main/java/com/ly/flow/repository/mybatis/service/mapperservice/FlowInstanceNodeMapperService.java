package com.ly.flow.repository.mybatis.service.mapperservice;

import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;
import com.ly.mybatis.mapperservice.annotation.Interceptor;

/**
 * @description 流程实例节点相关mapper service
 */
@Interceptor(FlowInstanceNodeEntity.class)
public class FlowInstanceNodeMapperService {
}
