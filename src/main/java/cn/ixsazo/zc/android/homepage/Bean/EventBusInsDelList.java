package cn.ixsazo.zc.android.homepage.Bean;

/**
 * EventBus 事件：服务有增删，收到后重新加载首页服务列表
 */
public class EventBusInsDelList {
}
