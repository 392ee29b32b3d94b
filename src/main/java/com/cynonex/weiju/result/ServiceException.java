/*
 * Holds an app-level error code, an optional server reply and detail text, and turns codes into
 * user-facing strings. Two integer code families share one lookup table, CODE_MESSAGES, which maps
 * each code to a string resource: ResultCode covers local and request errors, and SysErrorCode
 * covers server business errors. Their values do not overlap, which lets one map serve both.
 * codeForError maps a network error kind to a ResultCode, and codeForResponse maps a server
 * reply's string code to a SysErrorCode. getUserMessage and messageForCode resolve a code through
 * the table using the running WeijuApplication's resources.
 */
package com.cynonex.weiju.result;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.net.NetworkError;
import com.cynonex.weiju.net.response.ServerResponse;
import com.cynonex.weiju.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义异常
 */
public class ServiceException extends Exception {
    /**用户错误码*/
    private int code;

    // 服务器返回的错误
    private ServerResponse response;
    //  附加的错误说明
    private String detail;
    /**
     * 服务器返回的错误码
     */
    private String serverErrorCode;
    /**
     * 本地错误码对用信息描述
     */
    public static Map<Integer, Integer> CODE_MESSAGES = new HashMap<>();

    static {
        // 本地错误码，自定义提醒
        CODE_MESSAGES.put(ServiceException.ResultCode.SUCCESS, R.string.success);
        // Keys are the int constants below, autoboxed. A code missing from this table makes
        // getUserMessage and messageForCode fall back to the text "Unknow code = <n>".
        CODE_MESSAGES.put(ServiceException.ResultCode.NO_USER, R.string.no_user);
        CODE_MESSAGES.put(ServiceException.ResultCode.NO_ACTIVE_USER, R.string.no_active_user);
        CODE_MESSAGES.put(ServiceException.ResultCode.ACTIVE_USER, R.string.active_user);
        CODE_MESSAGES.put(ServiceException.ResultCode.FILE_CHECK_ERROR, R.string.file_check_file);
        CODE_MESSAGES.put(ServiceException.ResultCode.FAILED, R.string.failed);
        CODE_MESSAGES.put(ServiceException.ResultCode.ERROR_EXTRAS, R.string.error_extras);
        CODE_MESSAGES.put(ServiceException.ResultCode.NULL_BUNDLE, R.string.null_bundle);
        CODE_MESSAGES.put(ServiceException.ResultCode.DB_NO_DATA, R.string.db_no_data);
        // DB_CURSOR_NULL reuses the DB_NO_DATA resource, so both codes show the same text.
        CODE_MESSAGES.put(ServiceException.ResultCode.DB_CURSOR_NULL, R.string.db_no_data);
        CODE_MESSAGES.put(ServiceException.ResultCode.QN_UPLOAD_ERROR, R.string.qn_upload_error);
        CODE_MESSAGES.put(ServiceException.ResultCode.NO_SDCARD, R.string.no_exist_sdcard);
        CODE_MESSAGES.put(ServiceException.ResultCode.DOWNLOAD_ERROR, R.string.download_error);
        CODE_MESSAGES.put(ServiceException.ResultCode.FILE_CHECK_ERROR, R.string.file_check_file);

        // 请求错误码，自定义提醒
        CODE_MESSAGES.put(ServiceException.ResultCode.UNKNOWN_ERROR, R.string.response_unknown_error);
        // These request-error codes, 0x101 to 0x107 (257 to 263), are what codeForError returns
        // for the listed network error kinds.
        CODE_MESSAGES.put(ServiceException.ResultCode.NETWORK_ERROR, R.string.response_network_error);
        CODE_MESSAGES.put(ServiceException.ResultCode.SERVER_ERROR, R.string.response_server_error);
        CODE_MESSAGES.put(ServiceException.ResultCode.AUTH_FAILURE_ERROR, R.string.response_auth_failure_error);
        CODE_MESSAGES.put(ServiceException.ResultCode.PARSE_ERROR, R.string.response_parse_error);
        CODE_MESSAGES.put(ServiceException.ResultCode.NO_CONNECTION_ERROR, R.string.response_no_connection_error);
        CODE_MESSAGES.put(ServiceException.ResultCode.TIMEOUT_ERROR, R.string.response_time_error);
        CODE_MESSAGES.put(ServiceException.ResultCode.SYS_ERROR, R.string.response_sys_error);
        // 版本更新系统错误，自定义提醒
        CODE_MESSAGES.put(ServiceException.ResultCode.VERSION_NOT_FOUND, R.string.response_version_not_find);
        // 非效的url
        CODE_MESSAGES.put(ServiceException.ResultCode.VERSION_INVALID_URL, R.string.response_version_invalid_url);
        // 用户主动取消版本更新
        CODE_MESSAGES.put(ServiceException.ResultCode.VERSION_CANCEL, R.string.response_version_cancel);
        // 连接异常或download失败
        CODE_MESSAGES.put(ServiceException.ResultCode.VERSION_SOCKET_EXCEPTION, R.string.response_version_socket_exception);
        // 下载版本文件未找到
        CODE_MESSAGES.put(ServiceException.ResultCode.VERSION_FILE_NOT_FOUND, R.string.response_version_file_not_found);
        // APP访问服务器异常
        CODE_MESSAGES.put(ServiceException.ResultCode.VERSION_CONNECTION_EXCEPTION, R.string.response_version_weiju_connection_exception);
        // 服务器错误码
        CODE_MESSAGES.put(ServiceException.SysErrorCode.UNKNOWN, R.string.response_sys_error_unknown);
        // AUTH_FAIL is also what codeForResponse returns for the server codes "-2", "1" and "-3".
        // The SysErrorCode.UNKNOWN entry just above is used as a format string by getUserMessage
        // when a server response was kept.
        CODE_MESSAGES.put(ServiceException.SysErrorCode.AUTH_FAIL, R.string.response_sys_error_auth_fail);

        // Codes 283 to 292 come from the server codes 2001 to 2004 and 2102 to 2107; for example
        // "2102" gives 287.
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_NO_DATA, R.string.response_sys_error_normal_no_data);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_DATA_ERR, R.string.response_sys_error_normal_data_err);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_DATA_FORMAT_ERR, R.string.response_sys_error_normal_data_format_err);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_DATA_NOT_FOUND, R.string.response_sys_error_normal_data_no_no_find);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_ADD_FAIL_ALREADY_IN_DB, R.string.response_sys_error_normal_add_fail_already_in_db);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_DEL_FAIL_NOT_IN_DB, R.string.response_sys_error_normal_del_fail_no_in_db);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_UPDATE_FAIL_NEED_ID, R.string.response_sys_error_normal_update_fail_need_id);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_UPDATE_FAIL_ID_NOT_FOUND, R.string.response_sys_error_normal_update_fail_no_find_id);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_DB_OP_ERR, R.string.response_sys_error_normal_db_op_err);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NORMAL_UPDATE_PERMISSION_DENY, R.string.response_sys_error_normal_update_permition_deny);

        // Codes 273 to 276 come from the server codes 10001 to 10003 and 10010.
        CODE_MESSAGES.put(ServiceException.SysErrorCode.SYSTEM_ERROR, R.string.response_sys_error_system_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.RESPONSE_TIMEOUT, R.string.response_sys_error_response_timeout);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.COMMUNITY_ERROR, R.string.response_sys_error_community_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NO_DEV_OR_DEV_OFFLINE, R.string.response_sys_error_no_dev_or_dev_offline);

        // Codes 303 to 312 come from the server codes 20102 to 20111 in step; for example "20105"
        // gives 306.
        CODE_MESSAGES.put(ServiceException.SysErrorCode.USER_ALREADY_BINDED, R.string.response_sys_error_user_already_binded);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.USER_NOT_BINDED, R.string.response_sys_error_user_not_binded);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.FILE_UPLOAD_FAIL, R.string.response_sys_error_file_upload_fail);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.ALARM_PASSWORD_ERROR, R.string.response_sys_error_alarm_password_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.INVITATION_UNEXPIRED, R.string.response_sys_error_invitation_unexpired);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.DEPLOY_DEFENCE_NOT_OPEN, R.string.response_sys_error_deploy_defence_not_open);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.DEPLOY_ALARMING, R.string.response_sys_error_deploy_alarming);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.DEPLOY_PASSWORD_ERROR, R.string.response_sys_error_deploy_password_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.DEPLOY_TIMEOUT, R.string.response_sys_error_deploy_timeout);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.DEPLOY_UNKNOWN_ERROR, R.string.response_sys_error_deploy_unknown_error);
        // Codes 323 to 338 come from the server codes 20200 to 20215 in step; for example "20204"
        // gives 327 and "20214" gives 337.
        CODE_MESSAGES.put(ServiceException.SysErrorCode.PHONENUM_ERROR, R.string.response_sys_error_phonenum_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.ACCOUNT_REGISTERED, R.string.response_sys_error_account_registered);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.REG_PARAM_ERROR, R.string.response_sys_error_reg_param_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.LOGIN_NO_ACCOUNT, R.string.response_sys_error_login_noacc);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.LOGIN_PWD_ERROR, R.string.response_sys_error_login_pwd_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.LOGIN_NO_BIND, R.string.response_sys_error_login_no_bind);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.LOGOUT_FAIL, R.string.response_sys_error_logout_fail);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.UPDATE_REPEAT, R.string.response_sys_error_update_repeat);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.UPDATE_PARAM_ERROR, R.string.response_sys_error_update_param_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.RETAKE_PASSWORD_ERROR, R.string.response_sys_error_retake_password_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.RETAKE_PASSWORD_OLDPWD_ERROR, R.string.response_sys_error_retake_password_oldpwd_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.ACCOUNT_PWD_RETRY_ERROR, R.string.response_sys_error_account_pwd_retry_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.ACCOUNT_PWD_RETRY_INTERVAL_ERROR, R.string.response_sys_error_account_pwd_retry_interval_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.RELATE_PARAM_ERROR, R.string.response_sys_error_relate_param_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.RELATE_TOKEN_ERROR, R.string.response_sys_error_relate_token_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.MCODE_INTERVAL_ERROR, R.string.response_sys_error_mcode_interval_error);
        // Codes 343, 344 and 356 come from the server codes 20313, 20314 and 20315.
        CODE_MESSAGES.put(ServiceException.SysErrorCode.APARTMENT_DEL_ERROR, R.string.response_sys_error_apartment_del_error);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.APARTMENT_DEVICE_ID_ERROR, R.string.response_sys_error_apartment_device_id_error1);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.INVITE_UPPER_LIMIT, R.string.response_sys_invite_upper_limit);

        // Codes 357 to 362 come from the server codes 80001 to 80006.
        CODE_MESSAGES.put(ServiceException.SysErrorCode.EVEL_NO_EXIST, R.string.response_sys_error_evel_no_exist);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.EVEL_NO_RESPONSE, R.string.response_sys_error_evel_no_response);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.EVEL_FAULT, R.string.response_sys_error_evel_fault);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.EVEL_PAUSE, R.string.response_sys_error_evel_pause);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.EVEL_PARAM_FAIL, R.string.response_sys_error_evel_param_fail);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.EVEL_NO_SUPPORT, R.string.response_sys_error_evel_no_support);
        // 自定义提醒
        CODE_MESSAGES.put(ServiceException.SysErrorCode.OPENLOCK_NO_PERMIT, R.string.response_sys_error_openlock_nopermit);
        // Codes 353 and 354 come from "20401" and "20402"; NEED_UPGRADE_PROMPT (355) comes from
        // "10005".
        CODE_MESSAGES.put(ServiceException.SysErrorCode.OPENLOCK_TIMEOUT, R.string.response_sys_error_openlock_timeout);
        CODE_MESSAGES.put(ServiceException.SysErrorCode.NEED_UPGRADE_PROMPT, R.string.response_sys_need_upgrade_prompt);
    }

    /**
     * detail and serverErrorCode default to "" rather than null, so getters never return null
     * from this constructor.
     */
    public ServiceException(int code) {
        this.code = code;
        this.response = null;
        this.detail = "";
        this.serverErrorCode = "";
    }

    /**
     * detail is stored as given. A null here makes getDetail return null, and an ERROR_EXTRAS
     * message then ends in "(null)" through string concatenation.
     */
    public ServiceException(int code, String detail) {
        this.code = code;
        this.response = null;
        this.detail = detail;
        this.serverErrorCode = "";
    }

    /**
     * Only a ServerResponse cause is kept. Any other object, including null, leaves response null
     * and serverErrorCode "".
     */
    public ServiceException(int code, Object errorCause, String detail) {
        this.code = code;
        // Only this constructor can set response. getUserMessage's formatted UNKNOWN branch needs
        // it, so UNKNOWN built through either other constructor shows the plain table text.
        if(errorCause instanceof ServerResponse) {
            this.response = (ServerResponse) errorCause;
        }
        this.detail = detail;
        // Throwable.getMessage() is not set by any constructor.
        this.serverErrorCode = this.response != null ? this.response.getErrorCode() : "";

    }

    /**
     * 返回用户错误码是否是正常（合法的错误码）
     */
    public static boolean isValidCode(int code) {
        // Accepts 1 to 255, so of the constants below only SUCCESS, NO_USER, NO_ACTIVE_USER and
        // ACTIVE_USER (1 to 4) pass. UNKNOWN_ERROR (0x100 = 256) and every SysErrorCode (264 and
        // up) fail.
        return code >= 0x01 && code <= 0xFF;
    }

    public boolean isValid() {
        // Applies the same 1 to 255 test as isValidCode to this instance's code.
        return this.code >= 0x01 && this.code <= 0xFF;

    }

    /**
     * 获取用户错误码
     */
    public int getCode() {
        // Returns either a ResultCode or a SysErrorCode value, depending on which factory or
        // caller produced it.
        return code;
    }

    public String getServerErrorCode() {
        // Returns "" unless a kept server response supplied a code or setServerErrorCode was
        // called; a response whose getErrorCode returns null makes this null.
        return serverErrorCode;
    }

    public String getDetail() {
        return detail;
    }

    public void setCode(int code) {
        // Changing the code changes which table entry getUserMessage uses and which branch it
        // takes.
        this.code = code;
    }

    public void setServerErrorCode(String serverErrorCode) {
        // This value is the argument that getUserMessage formats into the UNKNOWN message when a
        // response was kept.
        this.serverErrorCode = serverErrorCode;
    }

    public void setDetail(String detail) {
        // Setting this only changes the message text for ERROR_EXTRAS; other codes ignore detail.
        this.detail = detail;
    }

    /**
     * 获取用户提醒的信息
     */
    public String getUserMessage() {
        // Without an application instance there are no resources to read, so the method returns an
        // empty string.
        if(WeijuApplication.getInstance() == null) {
            return "";
        }
        String userMsg = "";
        // Only when a ServerResponse was kept and the code is SysErrorCode.UNKNOWN (264) is the
        // resource passed to String.format with serverErrorCode. For example, a reply carrying
        // "99999" gives UNKNOWN from codeForResponse, and its "99999" is filled into the message.
        if((response != null) && (this.code == SysErrorCode.UNKNOWN)) {

            userMsg = String.format(WeijuApplication.getInstance().getApplicationContext().getResources().getString(CODE_MESSAGES.get(SysErrorCode.UNKNOWN)), serverErrorCode);
            Logger2.info("weiju", "-1- mCode:" + this.code + " userMsg:" + userMsg);
        } else {
            // A plain table lookup handles every other case, including UNKNOWN when no response
            // was kept.
            if(CODE_MESSAGES.containsKey(this.code)) {
                userMsg = WeijuApplication.getInstance ().getApplicationContext().getResources().getString(CODE_MESSAGES.get(this.code));
                // ERROR_EXTRAS (0x203) appends the detail in parentheses; detail "x" gives
                // "<message>(x)".
                if(this.code == ResultCode.ERROR_EXTRAS) {
                    userMsg += "(" + detail + ")";
                }
                Logger2.info("weiju", "-2- mCode:" + this.code + " userMsg:" + userMsg);
            } else {
                Logger2.info("weiju", "-3- mCode:" + this.code + " userMsg:" + null);
                // An unmapped code returns early with fixed text; VERSION_DOWNLOAD_FILE_NOT_EXIST
                // (0x301) yields "Unknow code = 769".
                userMsg = "Unknow code = " + String.valueOf(this.code);
                return userMsg;
            }
        }

        // getString normally returns non-null, so this guard only maps an unexpected null to "".
        return userMsg != null ? userMsg : "";
    }

    /**
     * 获取错误码对应的提醒
     */
    public static String messageForCode(int code) {
        // Returns "" when there is no application instance, as getUserMessage does.
        if(WeijuApplication.getInstance() == null) {
            return "";
        }
        String userMsg = "";
        // Does the same lookup as getUserMessage for a bare code, without the ERROR_EXTRAS suffix
        // or the UNKNOWN formatting, so UNKNOWN's resource comes back unformatted.
        if(CODE_MESSAGES.containsKey(code)) {
            userMsg = WeijuApplication.getInstance().getApplicationContext().getResources().getString(CODE_MESSAGES.get(code));
        } else {
            userMsg = "Unknow code = " + String.valueOf(code);
        }
        return userMsg;
    }

    /**
     * 通过请求失败的错误类型获取错误码
     */
    public static int codeForError(NetworkError.ErrorKind errorKind) {
        // Starts at UNKNOWN_ERROR, which is returned for null or any kind not listed below. Each
        // listed kind maps to the ResultCode of the same name; for example TIMEOUT_ERROR gives
        // 0x106.
        int code = ResultCode.UNKNOWN_ERROR;
        if(errorKind == NetworkError.ErrorKind.NETWORK_ERROR) {
            code = ResultCode.NETWORK_ERROR;
        } else if(errorKind == NetworkError.ErrorKind.SERVER_ERROR) {
            code = ResultCode.SERVER_ERROR;
        } else if(errorKind == NetworkError.ErrorKind.AUTH_FAILURE_ERROR) {
            code = ResultCode.AUTH_FAILURE_ERROR;
        } else if(errorKind == NetworkError.ErrorKind.PARSE_ERROR) {
            code = ResultCode.PARSE_ERROR;
        } else if(errorKind == NetworkError.ErrorKind.NO_CONNECTION_ERROR) {
            code = ResultCode.NO_CONNECTION_ERROR;
        } else if(errorKind == NetworkError.ErrorKind.TIMEOUT_ERROR) {
            code = ResultCode.TIMEOUT_ERROR;
        } else if(errorKind == NetworkError.ErrorKind.SYSERROR_ERROR) {
            // SYSERROR_ERROR maps to SYS_ERROR here; PhotoErrorListener sends that kind to
            // codeForResponse instead.
            code = ResultCode.SYS_ERROR;
        }

        return code;
    }

    /**
     * 通过服务器返回的错误码获取
     */
    public static int codeForResponse(Object errorCause) {
        // AUTH_FAIL (265) is the starting value and remains for the server codes "-2", "1" and
        // "-3".
        int code = SysErrorCode.AUTH_FAIL;
        if(errorCause instanceof ServerResponse) {
            // Each comparison calls equals on a literal, so a null server code matches none of
            // them and ends in the UNKNOWN branch.
            String rtn = ((ServerResponse)errorCause).getErrorCode();

            // 特定的错误码处理
            if("-2".equals(rtn)) {
                // "-2" and "1" log the user out through the application object and leave AUTH_FAIL
                // as the result.
                WeijuApplication.getInstance ().logout();
            } else if ("1".equals(rtn)) {
                WeijuApplication.getInstance ().logout();
            } else if ("2001".equals(rtn)) {
                // Each known server string maps to exactly one SysErrorCode; the checks run in
                // sequence, so the first equal literal decides.
                code = SysErrorCode.NORMAL_NO_DATA;
            } else if ("2002".equals(rtn)) {
                code = SysErrorCode.NORMAL_DATA_ERR;
            } else if ("2003".equals(rtn)) {
                code = SysErrorCode.NORMAL_DATA_FORMAT_ERR;
            } else if ("2004".equals(rtn)) {
                code = SysErrorCode.NORMAL_DATA_NOT_FOUND;
            } else if ("2102".equals(rtn)) {
                code = SysErrorCode.NORMAL_ADD_FAIL_ALREADY_IN_DB;
            } else if ("2103".equals(rtn)) {
                code = SysErrorCode.NORMAL_DEL_FAIL_NOT_IN_DB;
            } else if ("2104".equals(rtn)) {
                code = SysErrorCode.NORMAL_UPDATE_FAIL_NEED_ID;
            } else if ("2105".equals(rtn)) {
                code = SysErrorCode.NORMAL_UPDATE_FAIL_ID_NOT_FOUND;
            } else if ("2106".equals(rtn)) {
                code = SysErrorCode.NORMAL_DB_OP_ERR;
            } else if ("2107".equals(rtn)) {
                code = SysErrorCode.NORMAL_UPDATE_PERMISSION_DENY;
            } else if ("10001".equals(rtn)) {
                code = SysErrorCode.SYSTEM_ERROR;
            } else if ("10002".equals(rtn)) {
                code = SysErrorCode.RESPONSE_TIMEOUT;
            } else if ("10003".equals(rtn)) {
                code = SysErrorCode.COMMUNITY_ERROR;
            } else if ("10010".equals(rtn)) {
                code = SysErrorCode.NO_DEV_OR_DEV_OFFLINE;
            } else if ("20102".equals(rtn)) {
                code = SysErrorCode.USER_ALREADY_BINDED;
            } else if ("20103".equals(rtn)) {
                code = SysErrorCode.USER_NOT_BINDED;
            } else if ("20104".equals(rtn)) {
                code = SysErrorCode.FILE_UPLOAD_FAIL;
            } else if ("20105".equals(rtn)) {
                code = SysErrorCode.ALARM_PASSWORD_ERROR;
            } else if ("20106".equals(rtn)) {
                code = SysErrorCode.INVITATION_UNEXPIRED;
            } else if ("20107".equals(rtn)) {
                code = SysErrorCode.DEPLOY_DEFENCE_NOT_OPEN;
            } else if ("20108".equals(rtn)) {
                code = SysErrorCode.DEPLOY_ALARMING;
            } else if ("20109".equals(rtn)) {
                code = SysErrorCode.DEPLOY_PASSWORD_ERROR;
            } else if ("20110".equals(rtn)) {
                code = SysErrorCode.DEPLOY_TIMEOUT;
            } else if ("20111".equals(rtn)) {
                code = SysErrorCode.DEPLOY_UNKNOWN_ERROR;
            } else if ("20200".equals(rtn)) {
                code = SysErrorCode.PHONENUM_ERROR;
            } else if ("20201".equals(rtn)) {
                code = SysErrorCode.ACCOUNT_REGISTERED;
            } else if ("20202".equals(rtn)) {
                code = SysErrorCode.REG_PARAM_ERROR;
            } else if ("20203".equals(rtn)) {
                code = SysErrorCode.LOGIN_NO_ACCOUNT;
            } else if ("20204".equals(rtn)) {
                code = SysErrorCode.LOGIN_PWD_ERROR;
            } else if ("20205".equals(rtn)) {
                code = SysErrorCode.LOGIN_NO_BIND;
            } else if ("20206".equals(rtn)) {
                code = SysErrorCode.LOGOUT_FAIL;
            } else if ("20207".equals(rtn)) {
                code = SysErrorCode.UPDATE_REPEAT;
            } else if ("20208".equals(rtn)) {
                code = SysErrorCode.UPDATE_PARAM_ERROR;
            } else if ("20212".equals(rtn)) {
                code = SysErrorCode.RETAKE_PASSWORD_ERROR;
            } else if ("20213".equals(rtn)) {
                code = SysErrorCode.RETAKE_PASSWORD_OLDPWD_ERROR;
            } else if ("20214".equals(rtn)) {
                code = SysErrorCode.ACCOUNT_PWD_RETRY_ERROR;
            } else if ("20215".equals(rtn)) {
                code = SysErrorCode.ACCOUNT_PWD_RETRY_INTERVAL_ERROR;
            } else if ("20209".equals(rtn)) {
                code = SysErrorCode.RELATE_PARAM_ERROR;
            } else if ("20210".equals(rtn)) {
                code = SysErrorCode.RELATE_TOKEN_ERROR;
            } else if ("20211".equals(rtn)) {
                code = SysErrorCode.MCODE_INTERVAL_ERROR;
            } else if ("20313".equals(rtn)) {
                code = SysErrorCode.APARTMENT_DEL_ERROR;
            } else if ("20314".equals(rtn)) {
                code = SysErrorCode.APARTMENT_DEVICE_ID_ERROR;
            } else if ("20401".equals(rtn)) {
                code = SysErrorCode.OPENLOCK_NO_PERMIT;
            } else if ("20402".equals(rtn)) {
                code = SysErrorCode.OPENLOCK_TIMEOUT;
            } else if ("10005".equals(rtn)) {
                code = SysErrorCode.NEED_UPGRADE_PROMPT;
            } else if ("20315".equals(rtn)) {
                code = SysErrorCode.INVITE_UPPER_LIMIT;
            } else if ("80001".equals(rtn)) {
                code = SysErrorCode.EVEL_NO_EXIST;
            } else if ("80002".equals(rtn)) {
                code = SysErrorCode.EVEL_NO_RESPONSE;
            } else if ("80003".equals(rtn)) {
                code = SysErrorCode.EVEL_FAULT;
            } else if ("80004".equals(rtn)) {
                code = SysErrorCode.EVEL_PAUSE;
            } else if ("80005".equals(rtn)) {
                code = SysErrorCode.EVEL_PARAM_FAIL;
            } else if ("80006".equals(rtn)) {
                code = SysErrorCode.EVEL_NO_SUPPORT;
            } else if (!"-3".equals(rtn)) {
                // 其余未识别的错误码；"-3" 保留鉴权失败
                code = SysErrorCode.UNKNOWN;
            }
        } else {
            // A cause that is not a ServerResponse, null included, gives UNKNOWN, as does any
            // unlisted server string such as "99999".
            code = SysErrorCode.UNKNOWN;
        }

        return code;
    }

    /**
     * 统一自定义应用错误码
     */
    public static class ResultCode {
        /**
         * This low range, 1 to 4, lies inside isValidCode's window of 1 to 255; every other
         * ResultCode is 0x100 or above.
         */
        public static final int SUCCESS = 0x01;
        public static final int NO_USER = 0x02;
        public static final int NO_ACTIVE_USER = 0x03;
        public static final int ACTIVE_USER = 0x04;
        /**
         * Request errors, 0x100 to 0x107; codeForError returns these.
         */
        public static final int UNKNOWN_ERROR = 0x100;
        public static final int NETWORK_ERROR = 0x101;
        public static final int SERVER_ERROR = 0x102;
        public static final int AUTH_FAILURE_ERROR = 0x103;
        public static final int PARSE_ERROR = 0x104;
        public static final int NO_CONNECTION_ERROR = 0x105;
        public static final int TIMEOUT_ERROR = 0x106;
        public static final int SYS_ERROR = 0x107;
        /**
         * Local failures, 0x202 to 0x20A; FAILED is PhotoUploadTask's default result and its
         * non-network failure code.
         */
        public static final int FAILED = 0x202;
        public static final int ERROR_EXTRAS = 0x203;
        public static final int NULL_BUNDLE = 0x204;
        public static final int DB_NO_DATA = 0x205;
        public static final int DB_CURSOR_NULL = 0x206;
        public static final int QN_UPLOAD_ERROR = 0x207;
        public static final int NO_SDCARD = 0x208;
        public static final int DOWNLOAD_ERROR = 0x209;
        public static final int FILE_CHECK_ERROR = 0x20A;
        // 版本更新系统错误
        public static final int VERSION_DOWNLOAD_FILE_NOT_EXIST = 0x301;
        /**
         * Version-update codes run from 0x301 to 0x307, but not in declaration order:
         * CONNECTION_EXCEPTION is 0x305, FILE_NOT_FOUND is 0x306 and SOCKET_EXCEPTION is 0x307.
         * Compare by constant, not by position.
         */
        public static final int VERSION_NOT_FOUND = 0x302;
        public static final int VERSION_INVALID_URL = 0x303;
        public static final int VERSION_CANCEL = 0x304;
        public static final int VERSION_SOCKET_EXCEPTION = 0x307;
        public static final int VERSION_FILE_NOT_FOUND = 0x306;
        public static final int VERSION_CONNECTION_EXCEPTION = 0x305;

    }

    /**
     * 服务器返回来的错误码
     */
    public static class SysErrorCode {
        /**
         * Local ints from 264 to 362 for server errors; codeForResponse maps each server string to
         * one of them, for example "10001" to SYSTEM_ERROR (273). They sit above ResultCode's 256
         * to 263 and below 0x202 (514), so no CODE_MESSAGES key is shared with a ResultCode.
         */
        public static final int UNKNOWN = 264;
        public static final int AUTH_FAIL = 265;
        public static final int SYSTEM_ERROR = 273;
        public static final int RESPONSE_TIMEOUT = 274;
        public static final int COMMUNITY_ERROR = 275;
        public static final int NO_DEV_OR_DEV_OFFLINE = 276;
        public static final int NORMAL_NO_DATA = 283;
        public static final int NORMAL_DATA_ERR = 284;
        public static final int NORMAL_DATA_FORMAT_ERR = 285;
        public static final int NORMAL_DATA_NOT_FOUND = 286;
        public static final int NORMAL_ADD_FAIL_ALREADY_IN_DB = 287;
        public static final int NORMAL_DEL_FAIL_NOT_IN_DB = 288;
        public static final int NORMAL_UPDATE_FAIL_NEED_ID = 289;
        public static final int NORMAL_UPDATE_FAIL_ID_NOT_FOUND = 290;
        public static final int NORMAL_DB_OP_ERR = 291;
        public static final int NORMAL_UPDATE_PERMISSION_DENY = 292;
        public static final int USER_ALREADY_BINDED = 303;
        public static final int USER_NOT_BINDED = 304;
        public static final int FILE_UPLOAD_FAIL = 305;
        public static final int ALARM_PASSWORD_ERROR = 306;
        public static final int INVITATION_UNEXPIRED = 307;
        public static final int DEPLOY_DEFENCE_NOT_OPEN = 308;
        public static final int DEPLOY_ALARMING = 309;
        public static final int DEPLOY_PASSWORD_ERROR = 310;
        public static final int DEPLOY_TIMEOUT = 311;
        public static final int DEPLOY_UNKNOWN_ERROR = 312;
        public static final int PHONENUM_ERROR = 323;
        public static final int ACCOUNT_REGISTERED = 324;
        public static final int REG_PARAM_ERROR = 325;
        public static final int LOGIN_NO_ACCOUNT = 326;
        public static final int LOGIN_PWD_ERROR = 327;
        public static final int LOGIN_NO_BIND = 328;
        public static final int LOGOUT_FAIL = 329;
        public static final int UPDATE_REPEAT = 330;
        public static final int UPDATE_PARAM_ERROR = 331;
        /**
         * Declared out of numeric order: 354 belongs after OPENLOCK_NO_PERMIT (353), and each
         * value in this class is distinct.
         */
        public static final int OPENLOCK_TIMEOUT = 354;
        public static final int RELATE_PARAM_ERROR = 332;
        public static final int RELATE_TOKEN_ERROR = 333;
        public static final int MCODE_INTERVAL_ERROR = 334;
        public static final int RETAKE_PASSWORD_ERROR = 335;
        public static final int RETAKE_PASSWORD_OLDPWD_ERROR = 336;
        public static final int ACCOUNT_PWD_RETRY_ERROR = 337;
        public static final int ACCOUNT_PWD_RETRY_INTERVAL_ERROR = 338;
        public static final int APARTMENT_DEL_ERROR = 343;

        public static final int APARTMENT_DEVICE_ID_ERROR = 344;
        public static final int OPENLOCK_NO_PERMIT = 353;

        public static final int INVITE_UPPER_LIMIT = 356;

        public static final int EVEL_NO_EXIST = 357;
        public static final int EVEL_NO_RESPONSE = 358;
        public static final int EVEL_FAULT = 359;
        public static final int EVEL_PAUSE = 360;
        public static final int EVEL_PARAM_FAIL = 361;
        public static final int EVEL_NO_SUPPORT = 362;
        /**
         * NEED_UPGRADE_PROMPT (355) fills the gap between OPENLOCK_TIMEOUT (354) and
         * INVITE_UPPER_LIMIT (356).
         */
        public static final int NEED_UPGRADE_PROMPT = 355;
    }
}
