/*
 * Tracks one chosen image through its upload. The constructor sets every field. Only status,
 * progress, attach_id and remark have setters, so path, uuid, width and height stay fixed once the
 * object exists, while the upload code and the remark editor change the rest.
 */
package cn.ixsazo.zc.android.server.domain;

import java.io.Serializable;

/**
 * 发布服务时选中的一张图片及其上传状态
 * uploadStatus：0 待上传，1 上传中，2 已上传，-1 上传失败；attach_id 在上传成功后由服务器给出（之前为 -1）。
 * 以 JSON 随 file_remarks 发给服务器，服务器只读 attach_id 与 remark。
 */
public class UploadImageBean implements Serializable {
    private int uploadStatus;
    private int progress;
    private int attach_id;
    private String remark;
    /** 本地图片路径（修改服务时为图片地址） */
    private String imageUrl;
    private String uuid;
    /**
     * Width and height are kept as the strings given to the constructor, with no setters and no
     * parsing here.
     */
    private String width;
    private String height;

    public UploadImageBean(int uploadStatus, int progress, int attach_id, String remark, String imageUrl, String uuid, String width, String height) {
        this.uploadStatus = uploadStatus;
        this.progress = progress;
        this.attach_id = attach_id;
        this.remark = remark;
        this.imageUrl = imageUrl;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getAttach_id() {
        return attach_id;
    }

    public void setAttach_id(int attach_id) {
        this.attach_id = attach_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The getter uses an upper-case name that differs from the field; callers must use getUUID.
     */
    public String getUUID() {
        return uuid;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
