package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程模板上下文
 */
@Data
public class FlowTemplateContextEntity {
    private String id;
    private String templateId;
    private String contextKey;
    private String contextValue;
    private String contextValueClass;

    /**
     * The natural key, so that a row saved again updates the stored one.
     */
    public String getId() {
        // Template t1 and key days give t1:days; a null part reads as "null".
        return templateId + ":" + contextKey;
    }
}
