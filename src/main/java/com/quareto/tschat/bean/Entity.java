package com.quareto.tschat.bean;

/**
 * 聊天数据项的基类：房间列表以 ListData&lt;Entity&gt; 传递
 */
public abstract class Entity {
}
