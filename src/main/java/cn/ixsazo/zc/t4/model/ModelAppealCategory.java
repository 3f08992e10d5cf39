/*
 * Appeal reason with a string id and a title; this class has no setters and no constructor of its
 * own, so only getters read the fields.
 */
package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 申诉原因（AppealExt/categorylist 的 data 元素）
 */
public class ModelAppealCategory implements Serializable {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
