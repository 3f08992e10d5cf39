package cn.ixsazo.zc.android.InterfaceMyself;

/**
 * 图片列表中某张图片要被替换：接下来选中的图片放到 position 处
 */
public interface IEditStatus {
    void replaceImage(int position);
}
