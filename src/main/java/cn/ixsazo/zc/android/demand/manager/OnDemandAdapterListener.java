/*
 * Callback from the service tag adapter carrying the currently checked tags.
 */
package cn.ixsazo.zc.android.demand.manager;

import cn.ixsazo.zc.entity.DemandServiceTagEntity;

import java.util.List;

public interface OnDemandAdapterListener {
    void serviceCheckedCallback(List<DemandServiceTagEntity.ServiceTag> list);
}
