/*
 * Wires the flow engine into a Spring context. MyBatis mappers are scanned from the mapper
 * package, and a FlowRepositoryService is registered as the SimpleFlowRepository. A
 * SimpleFlowEngine is then built on whichever repository bean the context holds. The repository
 * and engine beans step aside when the application already defines a bean of that type, while the
 * six mapper-service beans are registered unconditionally. Spring resolves the engine's parameter,
 * so the repository bean is created before the engine.
 */
package com.ly.flow.repository.mybatis.config;

import com.ly.flow.core.engine.SimpleFlowEngine;
import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.repository.mybatis.service.business.FlowRepositoryService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowHistoryMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowInstanceMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowInstanceNodeMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowNodeInstanceMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowNodeMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowTemplateMapperService;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 注册服务
 */
@Configuration
@MapperScan("com.ly.flow.repository.mybatis.mapper")
public class FlowConfiguration {

    /**
     * 注册流程存储
     *
     * @return /
     */
    @ConditionalOnMissingBean
    @Bean
    public SimpleFlowRepository flowRepository() {
        // Because of @ConditionalOnMissingBean, this default is skipped when another
        // SimpleFlowRepository bean exists, and the engine below then receives that bean instead.
        return new FlowRepositoryService();
    }

    /**
     * 注册流程引擎
     *
     * @param repository 流程存储
     * @return /
     */
    @ConditionalOnMissingBean
    @Bean
    public SimpleFlowEngine flowEngine(SimpleFlowRepository repository) {
        // The repository argument is injected by Spring, so a custom repository replaces the
        // MyBatis-backed one without any change to this method; a custom SimpleFlowEngine bean
        // suppresses this one entirely.
        return new SimpleFlowEngine(repository);
    }

    //-------------------------流程mybatis service标注---------------------------

    @Bean
    public FlowHistoryMapperService flowHistoryMapperService() {
        return new FlowHistoryMapperService();
    }

    @Bean
    public FlowInstanceMapperService flowInstanceMapperService() {
        return new FlowInstanceMapperService();
    }

    @Bean
    public FlowInstanceNodeMapperService flowInstanceNodeMapperService() {
        return new FlowInstanceNodeMapperService();
    }

    @Bean
    public FlowNodeInstanceMapperService flowNodeInstanceMapperService() {
        return new FlowNodeInstanceMapperService();
    }

    @Bean
    public FlowNodeMapperService flowNodeMapperService() {
        return new FlowNodeMapperService();
    }

    @Bean
    public FlowTemplateMapperService flowTemplateMapperService() {
        return new FlowTemplateMapperService();
    }

}
