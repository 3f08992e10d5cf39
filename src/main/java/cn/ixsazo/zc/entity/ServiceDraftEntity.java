/*
 * Holds every field of a service being published so the publish screen can be saved to and
 * restored from the draft box as JSON. It is a plain bean with only getters and setters. There is
 * no validation and there are no defaults beyond Java's, so a half-filled draft reads back with
 * nulls and zeros. Lists and nested objects are stored by reference: the setters keep the caller's
 * object and the getters return it, so changes to a returned list change the draft itself.
 */
package cn.ixsazo.zc.entity;

import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.t4.model.ModelMyTag;
import cn.ixsazo.zc.t4.model.SociaxItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 发布服务的草稿：保存在手机上的草稿箱（SQLHelperWeiboDraft）中，以 JSON 存取
 * time 为保存时的毫秒数（未从草稿箱打开时用它找回这条草稿），show_time 为秒数，用于显示；
 * id 为草稿箱里这一行的草稿号（读出草稿时填上）
 */
public class ServiceDraftEntity extends SociaxItem {
    /**
     * Stays 0 on a new draft, because nothing sets it until the draft is read back.
     */
    private int id;
    private String address;
    private String detail_address;
    private int address_type;
    /**
     * A String, unlike the int ids in ServiceAreaEntity, so convert when taking an area from
     * there.
     */
    private String area_id;
    private String content;
    private String description;
    private String warm_prompt;
    private String unsubscribe_terms;
    /**
     * Image lists and prices are held by reference, so editing a list obtained from a getter also
     * edits the draft.
     */
    private List<ServiceImageEntity> file_remarks;
    private String label;
    private int price_type;
    private double latitude;
    private double longitude;
    private List<PriceEntity> prices;
    /**
     * Milliseconds stored as a string, such as "1500000000000". Parse it with Long, not Integer,
     * because it is beyond the int range.
     */
    private String time;
    /**
     * Seconds stored as a string: the millisecond value divided by 1000, such as "1500000000".
     */
    private String show_time;
    /**
     * Declared as ArrayList rather than List, so setList_tag needs an ArrayList.
     */
    private ArrayList<ModelMyTag> list_tag;
    private int service_type;
    private List<ServiceImageEntity> file_address;
    /**
     * The head image, kept separately from the other uploaded images.
     */
    private UploadImageBean headpic;
    /**
     * A copy-on-write list can be iterated while another thread adds or removes uploads without a
     * ConcurrentModificationException. Each change copies the backing array.
     */
    private CopyOnWriteArrayList<UploadImageBean> uploadImageBeen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public int getAddress_type() {
        return address_type;
    }

    public void setAddress_type(int address_type) {
        this.address_type = address_type;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWarm_prompt() {
        return warm_prompt;
    }

    public void setWarm_prompt(String warm_prompt) {
        this.warm_prompt = warm_prompt;
    }

    public String getUnsubscribe_terms() {
        return unsubscribe_terms;
    }

    public void setUnsubscribe_terms(String unsubscribe_terms) {
        this.unsubscribe_terms = unsubscribe_terms;
    }

    public List<ServiceImageEntity> getFile_remarks() {
        return file_remarks;
    }

    public void setFile_remarks(List<ServiceImageEntity> file_remarks) {
        this.file_remarks = file_remarks;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<PriceEntity> getPrices() {
        return prices;
    }

    public void setPrices(List<PriceEntity> prices) {
        this.prices = prices;
    }

    public String getTime() {
        return time;
    }

    /**
     * Set this before saving, because a draft that was not opened from the box is found again by
     * this value.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getShow_time() {
        return show_time;
    }

    public void setShow_time(String show_time) {
        this.show_time = show_time;
    }

    public ArrayList<ModelMyTag> getList_tag() {
        return list_tag;
    }

    public void setList_tag(ArrayList<ModelMyTag> list_tag) {
        this.list_tag = list_tag;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public List<ServiceImageEntity> getFile_address() {
        return file_address;
    }

    public void setFile_address(List<ServiceImageEntity> file_address) {
        this.file_address = file_address;
    }

    public UploadImageBean getHeadpic() {
        return headpic;
    }

    public void setHeadpic(UploadImageBean headpic) {
        this.headpic = headpic;
    }

    /**
     * Returns the live list, so additions through it show up in the saved draft.
     */
    public CopyOnWriteArrayList<UploadImageBean> getUploadImageBeen() {
        return uploadImageBeen;
    }

    public void setUploadImageBeen(CopyOnWriteArrayList<UploadImageBean> uploadImageBeen) {
        this.uploadImageBeen = uploadImageBeen;
    }
}
