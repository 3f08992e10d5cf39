package cn.ixsazo.zc.android.bean;

/**
 * EventBus 事件：服务详情里点赞或收藏发生了变化
 */
public class ServiceEventBean {
}
