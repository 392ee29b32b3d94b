/*
 * Shared vocabulary for the loader tasks. The ACTION_* ints are the ids passed to a task's onLoad
 * switch, and the EXTRA_* strings are the Bundle keys its arguments are read under.
 * InvitationUsageTask dispatches on ACTION_LOAD, ACTION_LOAD_RANGE, ACTION_LOAD_LOCAL,
 * ACTION_DELETE and ACTION_LOCATE_INVITATION_USAGE, and LifeMenuTask on the two life-menu actions.
 * As interface fields they are implicitly public static final compile-time constants, so they can
 * serve as case labels.
 */
package com.cynonex.weiju.task;

public interface IntentConstants {

    /**
     * Selects InvitationUsageTask.loadUsages: a server fetch from EXTRA_CURSOR for
     * EXTRA_INVITATION_ID, then a local read starting at EXTRA_BEGIN_ID.
     */
    int ACTION_LOAD = 0x0001;

    /**
     * Selects the range load, which also requires EXTRA_END_ID; an end id of 0 makes it read
     * everything above the cursor, followed by everything up to it.
     */
    int ACTION_LOAD_RANGE = 0x0002;

    /**
     * Selects the local-only load by id range; no request is sent, and EXTRA_TIME seeds the
     * day-divider grouping.
     */
    int ACTION_LOAD_LOCAL = 0x0003;

    /**
     * Selects the invitation delete, which needs only EXTRA_INVITATION_ID and on success also
     * removes the local invitation row, its usages and its cached audio file.
     */
    int ACTION_DELETE = 0x0004;

    int ACTION_0005 = 0x0005;

    int ACTION_0006 = 0x0006;

    int ACTION_0007 = 0x0007;

    /**
     * Values are hexadecimal and the name suffix repeats the hex digits, so ACTION_0010 is 16 in
     * decimal, not 10. A new constant must not reuse a value already used in the same onLoad
     * switch, since two equal case labels do not compile.
     */
    int ACTION_0010 = 0x0010;

    int ACTION_0011 = 0x0011;

    int ACTION_0012 = 0x0012;

    int ACTION_0013 = 0x0013;

    int ACTION_0014 = 0x0014;

    int ACTION_0015 = 0x0015;

    int ACTION_0016 = 0x0016;

    int ACTION_0017 = 0x0017;

    int ACTION_0018 = 0x0018;

    int ACTION_0019 = 0x0019;

    int ACTION_0101 = 0x0101;

    int ACTION_0102 = 0x0102;

    int ACTION_0103 = 0x0103;

    int ACTION_0104 = 0x0104;

    int ACTION_0105 = 0x0105;

    int ACTION_0106 = 0x0106;

    int ACTION_0107 = 0x0107;

    int ACTION_0108 = 0x0108;

    int ACTION_0111 = 0x0111;

    int ACTION_0112 = 0x0112;

    int ACTION_0121 = 0x0121;

    int ACTION_0122 = 0x0122;

    int ACTION_0123 = 0x0123;

    int ACTION_0124 = 0x0124;

    int ACTION_0125 = 0x0125;

    int ACTION_0126 = 0x0126;

    int ACTION_0131 = 0x0131;

    int ACTION_0132 = 0x0132;

    int ACTION_0133 = 0x0133;

    int ACTION_0141 = 0x0141;

    int ACTION_0142 = 0x0142;

    int ACTION_0143 = 0x0143;

    int ACTION_0144 = 0x0144;

    int ACTION_0145 = 0x0145;

    int ACTION_0146 = 0x0146;

    int ACTION_0147 = 0x0147;

    int ACTION_0151 = 0x0151;

    int ACTION_0152 = 0x0152;

    int ACTION_0153 = 0x0153;

    int ACTION_0154 = 0x0154;

    int ACTION_0155 = 0x0155;

    int ACTION_0156 = 0x0156;

    int ACTION_0157 = 0x0157;

    int ACTION_0161 = 0x0161;

    int ACTION_0162 = 0x0162;

    int ACTION_0163 = 0x0163;

    int ACTION_0164 = 0x0164;

    int ACTION_0165 = 0x0165;

    int ACTION_0166 = 0x0166;

    /**
     * Selects locateCursor, which reads the id range locally and sets position to the index of the
     * entry whose id equals EXTRA_CURSOR.
     */
    int ACTION_LOCATE_INVITATION_USAGE = 0x0167;

    int ACTION_0168 = 0x0168;

    int ACTION_0171 = 0x0171;

    int ACTION_0172 = 0x0172;

    int ACTION_0173 = 0x0173;

    int ACTION_0181 = 0x0181;

    int ACTION_0182 = 0x0182;

    int ACTION_0183 = 0x0183;

    int ACTION_0184 = 0x0184;

    int ACTION_0185 = 0x0185;

    int ACTION_0191 = 0x0191;

    int ACTION_0192 = 0x0192;

    int ACTION_0193 = 0x0193;

    int ACTION_01A1 = 0x01a1;

    int ACTION_01A2 = 0x01a2;

    int ACTION_01A3 = 0x01a3;

    int ACTION_01A4 = 0x01a4;

    int ACTION_01A5 = 0x01a5;

    int ACTION_01A6 = 0x01a6;

    int ACTION_01A7 = 0x01a7;

    int ACTION_01A8 = 0x01a8;

    int ACTION_01A9 = 0x01a9;

    int ACTION_01AA = 0x01aa;

    int ACTION_01B1 = 0x01b1;

    int ACTION_01B2 = 0x01b2;

    int ACTION_01C1 = 0x01c1;

    int ACTION_01C2 = 0x01c2;
    
    int ACTION_01D1 = 0x01d1;

    int ACTION_01D2 = 0x01d2;
    
    int ACTION_01E1 = 0x01e1;
    
    /**
     * Both life-menu actions are handled by LifeMenuTask: the load fetches the menu and caches its
     * JSON before parsing, while the reload only parses the cached JSON.
     */
    int ACTION_LOAD_LIFE_MENU = 0x01f1;
    
    int ACTION_RELOAD_LIFE_MENU = 0x01f2;

    int ACTION_0201 = 0x0201;

    int ACTION_0202 = 0x0202;

    int ACTION_0F10 = 0x0f10;

    int ACTION_0F11 = 0x0f11;

    int ACTION_0F12 = 0x0f12;

    int ACTION_0F13 = 0x0f13;

    int ACTION_0F14 = 0x0f14;

    int ACTION_0F16 = 0x0f16;

    int ACTION_0F17 = 0x0f17;

    int ACTION_0F18 = 0x0f18;

    int ACTION_0F19 = 0x0f19;

    int ACTION_0F1A = 0x0f1a;

    int ACTION_0F1B = 0x0f1b;

    int ACTION_0F1C = 0x0f1c;

    int ACTION_0F22 = 0x0f22;

    int ACTION_0F24 = 0x0f24;

    int ACTION_0F25 = 0x0f25;

    int ACTION_0F27 = 0x0f27;

    int ACTION_0F28 = 0x0f28;

    int ACTION_0F29 = 0x0f29;

    int ACTION_0F2A = 0x0f2a;

    int ACTION_0F2B = 0x0f2b;

    /**
     * Each EXTRA_* string is the key itself, so writers and readers of a Bundle must use the same
     * constant; changing a string breaks any argument stored under the old key.
     */
    String EXTRA_ACCOUNT_DEMO = "extra.account.demo";

    String EXTRA_ACCOUNT_KEY = "extra.account.key";

    String EXTRA_ACCOUNT_TOKEN = "extra.account.token";

    String EXTRA_ACCOUNT_USERNAME = "extra.account.username";

    String EXTRA_ACCOUNT_NICKNAME = "extra.account.nickname";

    String EXTRA_ACCOUNT_PHONENUM = "extra.account.phonenum";

    String EXTRA_ACCOUNT_PORTRAIT = "extra.account.portrait";

    String EXTRA_ACCOUNT_PASSWD = "extra.account.passwd";

    String EXTRA_ACCOUNT_SEX = "extra.account.sex";

    String EXTRA_ACCOUNT_WX_GUID = "extra.account.wx.guid";

    String EXTRA_ACCOUNT_WX_NICKNAME = "extra.account.wx.nickname";

    String EXTRA_ACCOUNT_WX_PORTRAIT = "extra.account.wx.portrait";

    String EXTRA_ACCOUNT_WX_SEX = "extra.account.wx.sex";

    String EXTRA_ACCOUNT_QQ_GUID = "extra.account.qq.guid";

    String EXTRA_ACCOUNT_QQ_NICKNAME = "extra.account.qq.nickname";

    String EXTRA_ACCOUNT_QQ_PORTRAIT = "extra.account.qq.portrait";

    String EXTRA_ACCOUNT_QQ_SEX = "extra.account.qq.sex";

    String EXTRA_ACCOUNT_MCODE = "extra.account.mcode";

    String EXTRA_ACCOUNT_OLDPWD = "extra.account.oldpwd";

    String EXTRA_SYNC_SERVER = "extra.sync_server";

    String EXTRA_CLICK = "extra.click";

    String EXTRA_IDS = "extra.ids";

    String EXTRA_ID = "extra.id";

    String EXTRA_OFFSET = "extra.offset";

    /**
     * Read with getInt. It is required by the load and range actions and passed to the request,
     * while locateCursor reads it without a presence check, so a missing key gives 0.
     */
    String EXTRA_CURSOR = "extra.cursor";

    /**
     * Int id where the local read starts; loadUsages passes true as getByIdRange's flag only when
     * this is 0.
     */
    String EXTRA_BEGIN_ID = "extra.begin.id";

    /**
     * Int id where the local read ends; in the range action a value of 0 switches to the
     * wrap-around read around the cursor.
     */
    String EXTRA_END_ID = "extra.end.id";

    String EXTRA_LIMIT = "extra.limit";

    /**
     * Long read with a default of 0 by the local load into lastTime, so day dividers start only
     * after the day it names.
     */
    String EXTRA_TIME = "extra.time";

    String EXTRA_TIME_START = "extra.time.start";

    String EXTRA_TIME_END = "extra.time.end";

    String EXTRA_TIME_DAY_OF_MONTH = "extra.time.day_of_month";

    /**
     * Boolean, default false; when true, InvitationUsageTask inserts day dividers into usages
     * after whichever action ran.
     */
    String EXTRA_GROUP = "extra.group";

    String EXTRA_COUNT = "extra.count";

    String EXTRA_DEVICE_ID = "extra.device.id";

    String EXTRA_MODE_KEY = "extra.mode.key";

    String EXTRA_MODE_PW = "extra.mode.pw";

    String EXTRA_DEMO_USER = "extra.demo.user";

    String EXTRA_UUID = "extra.uuid";

    String EXTRA_TOKEN = "extra.token";

    String EXTRA_NICKNAME = "extra.nickname";

    String EXTRA_ISSUETYPE = "extra.issuetype";

    String EXTRA_DESCRIBE = "extra.describe";

    String EXTRA_CONTACT = "extra.contact";

    String EXTRA_PATH = "extra.path";
    
    /**
     * Invitation id read by each InvitationUsageTask action; it is also the owner key under which
     * usages are stored and looked up locally.
     */
    String EXTRA_INVITATION_ID = "extra.invitation.id";

    String EXTRA_RES_ID = "extra.res.id";

    String EXTRA_RES_RELOADFROMSERVER = "extra.res.reloadfromserver";

    String EXTRA_OBJECT_BULLETIN = "extra.object.bulletin";

    String EXTRA_OBJECT_RECORD = "extra.object.record";

    String EXTRA_OBJECT_INVITATION_USAGE = "extra.object.invitation.usage";

    String EXTRA_OBJECT_USER = "extra.object.user";

    String EXTRA_OBJECT_CAMERA = "extra.object.camera";

    String EXTRA_OBJECT_FOLDER = "extra.object.folder";

    String EXTRA_OBJECT_BUCKET_ID = "extra.object.bucket_id";

    String EXTRA_TAG = "extra.tag";

    String EXTRA_DVP_STATUS = "extra.dvp.status";

    String EXTRA_HEARTBEAT_STATUS = "extra.heartbeat.status";

    String EXTRA_ELEVATOR_ITEM_NAME = "extra.elevator_item_name";

    String EXTRA_ELEVATOR_ITEM_DIRECTION = "extra.elevator_item_direction";

    String EXTRA_ELEVATOR_ITEM_CURFLOOR = "extra.elevator_item_curfloor";

    String EXTRA_MONITOR_IS_INCOMMONUSE = "extra.monitor.is.incommonuse";

    String EXTRA_MONITOR_ID = "extra.monitor.id";

    String EXTRA_MONITOR_VIEW = "extra.monitor.view";

    String EXTRA_MONITOR_SIPNUM = "extra.monitor.sipnum";

    String EXTRA_MONITOR_SNAPURL = "extra.monitor.snapurl";

    String EXTRA_WAVE_RES_DEVID = "extra.wave.res.devid";

    String EXTRA_REPAIR_SUBMIT_TYPE = "extra.repair.submit.type";

    String EXTRA_REPAIR_SUBMIT_DESCRIPTION = "extra.repair.submit.description";

    String EXTRA_REPAIR_SUBMIT_PHONE = "extra.repair.submit.phone";

    String EXTRA_REPAIR_SUBMIT_ADDR = "extra.repair.submit.addr";

    String EXTRA_REPAIR_SUBMIT_PICS = "extra.repair.submit.pics";

    String EXTRA_REPAIR_QUERY_ID = "extra.repair.query.id";

    String EXTRA_REPAIR_QUERY_SERIAL = "extra.repair.query.serial";

    String EXTRA_REPAIR_LIST_MAXLINE = "extra.repair.list.maxline";

    String EXTRA_REPAIR_LIST_CURSOR = "extra.repair.list.cursor";

    String EXTRA_REPAIR_LIST_STARTIME = "extra.repair.list.startime";

    String EXTRA_REPAIR_EVAL_REPAIRID = "extra.repair.eval.repairid";

    String EXTRA_REPAIR_EVAL_REPAIRSTAR = "extra.repair.eval.repairstar";

    String EXTRA_REPAIR_EVAL_REPAIRCOMMENT = "extra.repair.eval.repaircomment";

    String EXTRA_REPAIR_URGE_REPAIRID = "extra.repair.urge.repairid";

    String EXTRA_UNLOCK_QRCODE = "extra.unlock.qrcode";

    String EXTRA_UNLOCK_SIPNUM = "extra.unlock.sipnum";

    String EXTRA_WIDTH = "extra.width";

    String EXTRA_HEIGHT = "extra.height";

}
