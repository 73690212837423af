/*
 * Stand-in for the maker's MyBatis-Plus extension (com.ly.mybatis.mapperservice), which cannot be had:
 * written from this module's callers only. Imports SpringUtil so that it holds the application context.
 */
package com.ly.mybatis.mapperservice.annotation;

import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Import({SpringUtil.class})
public @interface EnableMapperPlus {
}
