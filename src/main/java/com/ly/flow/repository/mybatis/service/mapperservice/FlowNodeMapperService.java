package com.ly.flow.repository.mybatis.service.mapperservice;

import com.ly.flow.repository.mybatis.model.entity.FlowNodeEntity;
import com.ly.mybatis.mapperservice.annotation.Interceptor;

/**
 * @description 流程模板节点相关mapper service
 */
@Interceptor(FlowNodeEntity.class)
public class FlowNodeMapperService {
}
