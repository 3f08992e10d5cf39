/*
 * Holds only the reply's status code for either action.
 */
package cn.ixsazo.zc.entity;

/**
 * 删除需求（DemandExt/deleteDemand）、忽略报价（DemandExt/neglectDemandReceiving）的回复
 */
public class DemandDeleteEntity {
    private int status;

    public int getStatus() {
        return status;
    }
}
