/*
 * Holds one story image entry as seven string fields and makes it Parcelable so it can be passed
 * between Android components. writeToParcel and the protected Parcel constructor must handle the
 * fields in the same order, and CREATOR calls that constructor when Android rebuilds the object.
 */
package cn.ixsazo.zc.android.personal.homepage.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class StoryDataBean implements Parcelable {

    private String story_id;
    private String attach_id;
    private String attach_img_url;
    private String content;
    private String sort;
    private String width;
    private String height;

    public StoryDataBean() {
    }

    /**
     * Sets only the attachment id, text and sort key; story_id, image URL, width and height stay
     * null until their setters are called.
     */
    public StoryDataBean(String attach_id, String content, String sort) {
        this.attach_id = attach_id;
        this.content = content;
        this.sort = sort;
    }

    public String getStory_id() {
        return story_id;
    }

    public void setStory_id(String story_id) {
        this.story_id = story_id;
    }

    public String getAttach_id() {
        return attach_id;
    }

    public void setAttach_id(String attach_id) {
        this.attach_id = attach_id;
    }

    public String getAttach_img_url() {
        return attach_img_url;
    }

    public void setAttach_img_url(String attach_img_url) {
        this.attach_img_url = attach_img_url;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (story_id, attach_id, attach_img_url, width, height, content, sort) is
        // not the declaration order. The Parcel constructor reads in exactly this order, so
        // reordering either one alone would silently move values into the wrong fields.
        dest.writeString(this.story_id);
        dest.writeString(this.attach_id);
        dest.writeString(this.attach_img_url);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.content);
        dest.writeString(this.sort);
    }

    /**
     * Reads back in the same order writeToParcel wrote; a field written as null comes back as
     * null.
     */
    protected StoryDataBean(Parcel in) {
        this.story_id = in.readString();
        this.attach_id = in.readString();
        this.attach_img_url = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.content = in.readString();
        this.sort = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; newArray only allocates an array of nulls of the
     * requested size.
     */
    public static final Creator<StoryDataBean> CREATOR = new Creator<StoryDataBean>() {
        @Override
        public StoryDataBean createFromParcel(Parcel source) {
            return new StoryDataBean(source);
        }

        @Override
        public StoryDataBean[] newArray(int size) {
            return new StoryDataBean[size];
        }
    };
}
