/*
 * Holds the data for one hot-service entry (a title, a rating, images, user info, two counters and
 * text labels) and makes it Parcelable so an instance can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: id, title,
 * rating, mainImage, userHead, userName, loveNumber, conmmectNum, then labelList. CREATOR rebuilds
 * an instance through that protected constructor.
 */
package cn.ixsazo.zc.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeHotServiceBean implements Parcelable{

    /**
     * Defaults to 0, so an instance built with the no-argument constructor parcels as id 0.
     */
    private int id = 0;

    private String serviceTitle;

    private int rating = 0;

    private String mainImage;

    private String userHead;

    private String userName;

    private int loveNumber = 0;

    private int conmmectNum = 0;

    /**
     * Null until it is set. After a round trip through a Parcel this field is never null, because
     * the Parcel constructor always allocates a list.
     */
    private ArrayList<dataBean> labelList;

    /**
     * Static and Serializable, so writeToParcel's writeList can marshal the label list.
     */
    public static class dataBean implements Serializable{

        private String name = "";

        /**
         * There is no no-argument constructor, so a dataBean can only be created with a name.
         */
        public dataBean(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public HomeHotServiceBean() {
    }

    public HomeHotServiceBean(int id, String serviceTitle, int rating, String mainImage, String userHead, String userName, int loveNumber, int conmmectNum, ArrayList<dataBean> labelList) {
        this.id = id;
        this.serviceTitle = serviceTitle;
        this.rating = rating;
        this.mainImage = mainImage;
        this.userHead = userHead;
        this.userName = userName;
        this.loveNumber = loveNumber;
        this.conmmectNum = conmmectNum;
        this.labelList = labelList;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getLoveNumber() {
        return loveNumber;
    }

    public void setLoveNumber(int loveNumber) {
        this.loveNumber = loveNumber;
    }

    public int getConmmectNum() {
        return conmmectNum;
    }

    public void setConmmectNum(int conmmectNum) {
        this.conmmectNum = conmmectNum;
    }

    public ArrayList<dataBean> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<dataBean> labelList) {
        this.labelList = labelList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. Reordering, adding or removing a write without
        // changing the Parcel constructor to match shifts every later read.
        dest.writeInt(this.id);
        dest.writeString(this.serviceTitle);
        dest.writeInt(this.rating);
        dest.writeString(this.mainImage);
        dest.writeString(this.userHead);
        dest.writeString(this.userName);
        dest.writeInt(this.loveNumber);
        dest.writeInt(this.conmmectNum);
        // writeList writes a count and then each element with its type tag. Each dataBean goes
        // through Java serialization.
        dest.writeList(this.labelList);
    }

    /**
     * Only reached through CREATOR.createFromParcel. It reads the values back in exactly the order
     * writeToParcel wrote them.
     */
    protected HomeHotServiceBean(Parcel in) {
        this.id = in.readInt();
        this.serviceTitle = in.readString();
        this.rating = in.readInt();
        this.mainImage = in.readString();
        this.userHead = in.readString();
        this.userName = in.readString();
        this.loveNumber = in.readInt();
        this.conmmectNum = in.readInt();
        // readList appends to the list it is given, so a fresh empty list is created first.
        this.labelList = new ArrayList<dataBean>();
        // Uses dataBean's class loader so the serialized elements can be resolved back to
        // dataBean.
        in.readList(this.labelList, dataBean.class.getClassLoader());
    }

    /**
     * The Parcelable framework finds this field by its name, CREATOR, when it unparcels the class.
     */
    public static final Parcelable.Creator<HomeHotServiceBean> CREATOR = new Parcelable.Creator<HomeHotServiceBean>() {
        @Override
        public HomeHotServiceBean createFromParcel(Parcel source) {
            return new HomeHotServiceBean(source);
        }

        @Override
        public HomeHotServiceBean[] newArray(int size) {
            // Returns an array of nulls with the requested length.
            return new HomeHotServiceBean[size];
        }
    };
}
