/*
 * Holds the image upload reply: a status, a message, and one int attachment id for each uploaded
 * image.
 */
package cn.ixsazo.zc.entity;

/**
 * WeiboExt/upload_image 的回复：status 1 成功，attach_id 为上传的各图片的附件 id
 */
public class UploadImgEntity {
    private int status;
    private String msg;
    /**
     * Null unless it is filled, so check it before reading its length.
     */
    private int[] attach_id;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int[] getAttach_id() {
        return attach_id;
    }
}
