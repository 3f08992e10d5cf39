package com.quareto.tschat.chat;

import com.quareto.tschat.bean.ExtTextEntity;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：聊天客户端
 */
public class TSChatManager {

    /**
     * 与 uid 建立单聊并打开聊天界面 chatActivity，带上卡片 ext
     */
    public static void createSingleChat(int uid, String uname, String face, ExtTextEntity ext, Class<?> chatActivity) {
    }
}
