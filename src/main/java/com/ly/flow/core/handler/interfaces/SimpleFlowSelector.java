package com.ly.flow.core.handler.interfaces;

/**
 * Implemented by an application's beans; nodes name them by class name.
 */
public interface SimpleFlowSelector {
}
