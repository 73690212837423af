package com.ly.flow.repository.mybatis.model.entity;

import lombok.Data;

/**
 * 流程历史表单数据
 */
@Data
public class FlowHistoryFormEntity {
    private String id;
    private String historyId;
    private String formKey;
    private String formValue;
    private String formValueClass;

    /**
     * The natural key, so that a row saved again updates the stored one.
     */
    public String getId() {
        // History h1 and key comment give h1:comment; the stored id field is never read.
        return historyId + ":" + formKey;
    }
}
