package com.quareto.tschat.bean;

/**
 * 聊天房间（借用的最小副本（helper E 的类），只有 ActivityHome 调用的成员；合并时以 E 的为准）
 */
public class ModelChatUserList {
}
