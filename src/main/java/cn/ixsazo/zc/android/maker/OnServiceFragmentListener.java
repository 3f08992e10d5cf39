package cn.ixsazo.zc.android.maker;

import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.t4.model.ModelMyTag;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 发布服务各分页向发布界面报告填写情况；isFinished 为该部分是否填写完成
 */
public interface OnServiceFragmentListener {

    /** 服务图片及其描述 */
    void uploadFragmentListener(boolean isFinished, CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList);

    /** 封面图 */
    void uploadHeadFragmentListener(boolean isFinished, UploadImageBean uploadImageBean);

    /** 服务标题 */
    void titleFragmentListener(boolean isFinished, String title);

    /** 服务详情、温馨提示、退订条款 */
    void detailFragmentListener(boolean isFinished, String detail, String detailReason, String detailReturnConditions);

    /** 服务类型：tags 为以逗号连接的标签 id */
    void typeFragmentListener(boolean isFinished, String tags, ArrayList<ModelMyTag> list_tag);

    /** 服务地点：address_type 1 精确位置 / 2 城市 */
    void addressFragmentListener(boolean isFinished, int address_type, double latitude, double longitude, String address, String inputAddress, String area_id);

    /** 服务价格：type 为价格类型（0 一口价 / 1 联系创客定价）；只有旧版价格页 FragmentPublishPrice 报告，现行发布页不实现它 */
    default void priceFragmentListener(boolean isFinished, int type, List<PriceEntity> priceEntities) {
    }
}
