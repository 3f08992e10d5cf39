/*
 * Callbacks a demand fragment uses to report whether its description or its settings are complete,
 * together with the entered values.
 */
package cn.ixsazo.zc.android.demand.manager;

import cn.ixsazo.zc.entity.DemandServiceTagEntity;

import java.util.List;

public interface OnDemandFragmentListener {
    void demandDescribeCallback(boolean isComplete, String describe);

    void demandSettingCallback(boolean isComplete, String area_id, String address, String startTime, String endTime, String money, List<DemandServiceTagEntity.ServiceTag> list);
}
