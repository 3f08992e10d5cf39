/*
 * Callback for the dialog shown on an uploaded image: one method per choice, replace or delete.
 */
package cn.ixsazo.zc.android.InterfaceMyself;

/**
 * 已上传图片的操作弹窗回调：替换或删除
 */
public interface IUploadDelImage {
    void replace();

    void delete();
}
