package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程实例上下文
 */
@Data
public class FlowInstanceContextEntity {
    private String id;
    private String instanceId;
    private String contextKey;
    private String contextValue;
    private String contextValueClass;

    /**
     * The natural key, so that a row saved again updates the stored one.
     */
    public String getId() {
        // Instance i1 and key days give i1:days; a null part reads as "null".
        return instanceId + ":" + contextKey;
    }
}
