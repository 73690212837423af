/*
 * Converts objects to and from JSON text through one shared Jackson ObjectMapper, rethrowing
 * Jackson's checked processing errors as IllegalArgumentException so callers need no throws
 * clause.
 */
package com.ly.flow.repository.mybatis.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 转换
 */
public class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String obj2String(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T string2Obj(String str, Class<T> clazz) {
        try {
            return MAPPER.readValue(str, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
