package cn.ixsazo.zc.t4.android.chat;

import com.quareto.tschat.ui.ActivityChatDetail;

/**
 * 应用的聊天界面（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public class ActivityChat extends ActivityChatDetail {
}
