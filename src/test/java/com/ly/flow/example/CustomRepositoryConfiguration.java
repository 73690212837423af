package com.ly.flow.example;

import com.ly.flow.core.engine.SimpleFlowRepository;

import org.mockito.Mockito;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * An application's own storage, found by component scan when the profile is active.
 */
@Profile("custom-repository")
@Configuration
public class CustomRepositoryConfiguration {
    /**
     * The bean name customRepository comes from the method name, and the configuration test looks
     * the bean up by it.
     */
    @Bean
    public SimpleFlowRepository customRepository() {
        // Mock queries return null and mock syncs return false.
        return Mockito.mock(SimpleFlowRepository.class);
    }
}
