package cn.ixsazo.zc.android.homepage.Bean;

/**
 * EventBus 事件：服务被修改、上下架或删除，收到后重新加载“我的服务”列表
 */
public class EventBusIsDel {
}
