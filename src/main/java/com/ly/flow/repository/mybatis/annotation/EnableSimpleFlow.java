package com.ly.flow.repository.mybatis.annotation;

import com.ly.flow.repository.mybatis.config.FlowConfiguration;
import com.ly.mybatis.mapperservice.annotation.EnableMapperPlus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * <p>启用简单流程</p>
 *
 * <p>只需在启动类加上该注解即可</p>
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({FlowConfiguration.class})
@EnableMapperPlus
public @interface EnableSimpleFlow {
}
