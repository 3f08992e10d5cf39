/*
 * Carries one position from the image viewer to subscribers; the value is fixed at construction
 * and has no setter.
 */
package cn.ixsazo.zc.android.maker.eventBus.bean;

/**
 * EventBus 事件：在大图浏览中删除了一张图片；posotion 为它在图片列表中的位置，封面图为 -1
 */
public class DeleteImgFromPhoto {
    private int posotion;

    public DeleteImgFromPhoto(int posotion) {
        this.posotion = posotion;
    }

    public int getPosotion() {
        return posotion;
    }
}
