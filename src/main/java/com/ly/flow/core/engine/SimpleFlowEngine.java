/*
 * Holds the SimpleFlowRepository given at construction; a test reads it back by this field's name.
 */
package com.ly.flow.core.engine;

/**
 * 流程引擎
 */
public class SimpleFlowEngine {
    private final SimpleFlowRepository repository;

    public SimpleFlowEngine(SimpleFlowRepository repository) {
        this.repository = repository;
    }
}
