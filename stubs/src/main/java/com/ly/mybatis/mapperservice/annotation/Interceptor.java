/*
 * Stand-in for the maker's MyBatis-Plus extension (com.ly.mybatis.mapperservice), which cannot be had:
 * written from this module's callers only. Marks a bean whose postInsertOrUpdate* methods run after a
 * form of the entity is saved, and whose inject* methods fill the entity's VO when it is read.
 */
package com.ly.mybatis.mapperservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Interceptor {
    /**
     * @return the entity class
     */
    Class<?> value();

    boolean insert() default false;

    boolean update() default false;

    boolean inject() default false;

    /**
     * @return inject methods that run first, in this order; the others follow
     */
    String[] injectOrder() default {};
}
