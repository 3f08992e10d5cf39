package com.quareto.tschat.chat;

import com.quareto.tschat.bean.ExtTextEntity;

/**
 * 聊天客户端（借用的最小副本，以所有者的版本为准）
 */
public class TSChatManager {

    /**
     * 与 uid 建立单聊并打开 chatActivity
     */
    public static void createSingleChat(int uid, String uname, String face, ExtTextEntity extTextEntity, Class<?> chatActivity) {
    }
}
