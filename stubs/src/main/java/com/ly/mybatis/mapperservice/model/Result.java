/*
 * Stand-in for the maker's MyBatis-Plus extension (com.ly.mybatis.mapperservice), which cannot be had:
 * written from this module's callers only. The outcome of a save or a read: a value or nothing.
 */
package com.ly.mybatis.mapperservice.model;

import java.util.function.Supplier;

public class Result<T> {
    private final T value;

    public Result(T value) {
        this.value = value;
    }

    public boolean isSuccess() {
        return value != null;
    }

    public <X extends Throwable> T getOrException(Supplier<? extends X> exception) throws X {
        if (value == null) {
            throw exception.get();
        }
        return value;
    }
}
