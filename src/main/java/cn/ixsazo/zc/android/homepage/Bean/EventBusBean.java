/*
 * Immutable pair posted on EventBus: receivers compare describe to pick the events meant for them
 * and cast data to the type they expect, as with the HomeSelectTagBean sent by
 * FragmentHomeAddressActivity.
 */
package cn.ixsazo.zc.android.homepage.Bean;

/**
 * EventBus 事件：describe 说明是发给谁的（见 android.util.Config 的描述键），data 为所带的数据
 */
public class EventBusBean {
    private String describe;
    private Object data;

    public EventBusBean(String describe, Object data) {
        this.describe = describe;
        this.data = data;
    }

    public String getDescribe() {
        return describe;
    }

    public Object getData() {
        return data;
    }
}
