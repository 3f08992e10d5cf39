// Stand-in for the multi_image_selector library's Image (me.nereo.multi_image_selector, the build this app uses; not served).
package me.nereo.multi_image_selector.bean;

import java.io.Serializable;

/**
 * 选中的一张图片：路径、文件名、拍摄时间和原图宽高（像素）
 */
public class Image implements Serializable {
    public String path;
    public String name;
    public long time;
    private int width;
    private int height;

    public Image(String path, String name, long time, int width, int height) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
