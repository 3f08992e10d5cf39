/*
 * Adds a setMoidfy overload to FragmentPublishAddress that forwards every argument except
 * inputAddress to the inherited five-argument form.
 */
package cn.ixsazo.zc.android.server.fragmentview;

import cn.ixsazo.zc.android.maker.FragmentPublishAddress;

/**
 * 发布服务：服务地点（精确位置或城市），即 FragmentPublishAddress
 */
public class ServiceAddressFragment extends FragmentPublishAddress {

    /**
     * 填入已有的地点；本页没有详细地址一栏，inputAddress 不显示
     */
    public void setMoidfy(int addressType, String address, String inputAddress, String id, double latitude, double longitude) {
        setMoidfy(addressType, address, id, latitude, longitude);
    }
}
