package cn.ixsazo.zc.android.homepage.Bean;

/**
 * 服务上下架、删除后通知列表刷新的事件（借用的最小副本，以所有者的版本为准）
 */
public class EventBusIsDel {
}
