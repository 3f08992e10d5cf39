/*
 * Holds only the reply's status code, read through getStatus.
 */
package cn.ixsazo.zc.entity;

/**
 * 旧版发布、修改服务（WeiboExt/service_publish、service_modify）的回复：status 1 为成功
 */
public class CreateServiceEntity {
    private int status;

    public int getStatus() {
        return status;
    }
}
