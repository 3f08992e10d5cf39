package cn.ixsazo.zc.t4.android.chat;

import com.quareto.tschat.ui.ActivityChatDetail;

/**
 * 应用的聊天界面：聊天客户端的房间界面（服务详情、订单详情的“私信”与聊天通知打开它）
 */
public class ActivityChat extends ActivityChatDetail {
}
