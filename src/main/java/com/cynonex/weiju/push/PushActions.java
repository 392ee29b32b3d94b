/*
 * Shared constants for the push path: the event type codes carried in a push's evtt field, the
 * broadcast actions sent after a pushed record is stored, and the short JSON keys that PushCenter
 * reads from each push message.
 */
package com.cynonex.weiju.push;

/**
 * 推送广播事件及广播传送数据.
 */
public interface PushActions {

    /**
     * Interface fields are implicitly static and final, so these codes are constants; PushCenter
     * and PushProcessService switch on them, and door calls (11) have no broadcast action.
     */
    public static int TYPE_BULLETIN = 1; // 告示
    public static int TYPE_ALARM = 2;    // 警情
    public static int TYPE_ARRIVED = 3;  // 访客记录
    public static int TYPE_CALL = 4;
    public static int TYPE_MESSAGE = 5;
    public static int TYPE_REPAIR = 9;
    public static int TYPE_DOOR_CALL = 11;
    
    public static final String ACTION_UPDATE_BULLETIN = "Weiju.PUSH.ACTION_UPDATE_BULLETIN";
    // 访客记录
    public static final String ACTION_UPDATE_ARRIVED = "Weiju.PUSH.ACTION_UPDATE_ARRIVED";
    // 警情
    public static final String ACTION_UPDATE_ALARM = "Weiju.PUSH.ACTION_UPDATE_ALARM";
    // 门口机呼叫
    public static final String ACTION_UPDATE_CALL = "Weiju.PUSH.ACTION_UPDATE_CALL";
    // 留言
    public static final String ACTION_UPDATE_MESSAGE = "Weiju.PUSH.ACTION_UPDATE_MESSAGE";
    // 报修
    public static final String ACTION_UPDATE_REPAIR = "Weiju.PUSH.ACTION_UPDATE_REPAIR";
    
    // 数据 Key 
    // 用户账号
    public static final String KEY_ACCOUNT = "ak";
    // 事件类型
    public static final String KEY_EVENT_TYPE = "evtt";
    // 事件 ID
    public static final String KEY_CURSOR_ID = "eid";
    // 标题
    public static final String KEY_TITLE = "tle";
    // Optional.
    public static final String KEY_URL = "url";
    // 时间戳
    public static final String KEY_TIMESTAMP = "t";
    
    
}
