package cn.ixsazo.zc.entity;

/**
 * 图片上传结果（WeiboExt/upload_image）（借用的最小副本，以所有者的版本为准）
 */
public class UploadImgEntity {
    private int status;
    private String msg;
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
