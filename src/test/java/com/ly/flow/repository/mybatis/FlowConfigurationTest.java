/*
 * Checks how the example application wires storage: by default the repository bean is
 * FlowRepositoryService and the engine holds that same bean; with the custom-repository profile
 * the application's own bean replaces it and the engine takes that one.
 */
package com.ly.flow.repository.mybatis;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ly.flow.core.engine.SimpleFlowEngine;
import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.example.FlowExampleApplication;
import com.ly.flow.repository.mybatis.service.business.FlowRepositoryService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(classes = FlowExampleApplication.class)
class FlowConfigurationTest {
    @Autowired
    private SimpleFlowRepository repository;

    @Autowired
    private SimpleFlowEngine engine;

    @Test
    void enablingRegistersRepositoryAndEngineOnIt() {
        assertInstanceOf(FlowRepositoryService.class, repository);
        // Reads the engine's private field by name, so renaming that field breaks this check.
        assertSame(repository, ReflectionTestUtils.getField(engine, "repository"));
    }

    @Test
    void defaultStepsAsideForApplicationRepository() {
        // Starts a second, separate context with the profile on; try-with-resources closes it
        // after the checks.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(FlowExampleApplication.class).profiles("custom-repository").run()) {
            SimpleFlowRepository custom = context.getBean(SimpleFlowRepository.class);
            // customRepository is the @Bean method's name.
            assertSame(context.getBean("customRepository"), custom);
            assertSame(custom, ReflectionTestUtils.getField(context.getBean(SimpleFlowEngine.class), "repository"));
        }
    }
}
