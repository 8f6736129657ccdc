/*
 * Keeps a catalogue of fixed key strings and a matching set of accessor pairs that write and read
 * single values through PreferenceManager.getInstance(context). Each setter hands its argument to
 * putString, putLong or putInt under one constant key, and its getter asks for that same key with
 * an empty string or 0 as the fallback, so a pair only round-trips if both sides name the same
 * constant. The manager holds no per-value state of its own: its one mutable field is the static
 * singleton reference, and every accessor fetches the PreferenceManager again from the Context it
 * is given.
 */
package com.lordedex.pharmacy.manager;

import android.content.Context;

/**
 * Instances carry no fields of their own, so any instance behaves the same, including one rebuilt
 * after destroyInstance.
 */
public class ProfileManager {
    /**
     * Created lazily by getInstance and set back to null by destroyInstance; it is the only field
     * here that is not a constant.
     */
    private static ProfileManager instance;

    /**
     * Builds the manager on the first call, or on the first call after destroyInstance, then
     * returns that same object until it is cleared again. It takes no Context because each
     * accessor receives its own Context instead.
     */
    public static ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }


    /**
     * Lookups use the string values, not the constant names. Every value in this class is
     * currently distinct, so no two accessors share an entry, and editing a string makes its
     * getter look under a different key from the one used before.
     */
    public final static String KEY_HOME_DATA = "key_home_data";
    public final static String KEY_AUTH_FLAG = "key_auth_flag";
    public final static String KEY_INSTALL_FLAG = "key_install_flag";
    public final static String KEY_TITLE_STATE = "key_title_state";
    //状态栏高度
    public final static String Key_Screen_With = "Key_Screen_With";
    /**
     * Private, so other classes reach this entry only through setKeyPharmaryFlag and
     * getKeyPharmaryFlag.
     */
    private final static String KEY_PHARMARY_FLAG = "key_pharmary_flag";
    /**
     * Unlike most keys here it holds a long, written with putLong and read with getLong.
     */
    public final static String KEY_TOKEN_UPTIME = "key_token_uptime";
    private final static String KEY_SESSION = "key_session";
    /**
     * Private and reached only through setKeyToken and getKeyToken. It is a separate entry from
     * KEY_TOKEN_FLAG and KEY_TOKEN_UPTIME, and writing one never changes the others.
     */
    private final static String KEY_TOKEN = "key_token";


    //弹窗权限是否获取的标示
    public final static String KEY_POP_PERMISSION_FLAG = "key_pop_permission_flag";

    //是否获取了所有权限的标示
    public final static String KEY_PERMISSION_FLAG = "key_permission_flag";

    //选择的当前配置类型
    public final static String KEY_PHARMACY_SELECTED = "key_pharmacy_selected";

    //员工工号
    public final static String KEY_STAFF_USER_ID = "key_staff_user_id";
    //是否退出页面信息
    public final static String LOGIN_OUT_INFO = "login_out_info";

    //主页卖片弹窗标识
    public final static String Key_Message_Flag = "key_message_flag";

    //主页右上角版本区分
    public final static String Key_Version_Flag = "key_version_flag";

    //返回搜索结果前三
    public final static String Key_Search_Flag = "key_search_flag";

    //订单扫码后返回查询按钮上次售药人
    public final static String Key_Check_Flag = "key_check_flag";

    //返回搜索覆盖的查询
    public final static String Key_Search_Cover_Flag = "key_search_cover_flag";

    //身份证
    public final static String KEY_USER_IDCARD = "key_idCard";
    //邮箱
    public final static String KEY_USER_EMAIL = "key_user_email";
    //用户名
    public final static String KEY_USER_NAME = "key_user_name";

    //用户组
    public final static String KEY_COMPANY_NUMBER = "key_company_number";
    //电话
    public final static String KEY_USER_PHONE_NUMBER = "key_phone_number";

    //快速搜索覆盖药品查询（返回第3方购物车刷新）
    public final static String Key_Quick_Cover_Third_Flag = "key_quick_cover_third_flag";
    //删除的用户id
    public final static String KEY_USER_ID = "key_user_id";
    //套装扫码是否成功的标示
    public final static String Key_Vip_Check_Flag = "key_vip_check_flag";

    //套装调整时数量调整的标示
    public final static String Key_Count_Flag = "key_count_flag";
    //云存储图片token
    public final static String OSS_TICKET_JSON = "oss_ticket_json";

    //用于记录VIP无涂片的标示
    public final static String Key_Vip_No_Figure_Flag = "key_vip_no_figure_flag";

    //扫码支付的样式
    public final static String Key_Code_Type = "key_code_type";

    //推送的药品submitResponse
    public final static String Key_Guide_Url = "key_guide_url";

    //webview跳转的地址submitResponse
    public final static String Key_Fragent_Guide_Url = "key_fragment_guide_url";

    //订单详情webview
    public final static String Key_Person_Url = "key_person_url";

    //token过期验证跳转换一个接口判断是否过期刷新token
    public final static String KEY_TOKEN_FLAG = "key_token_flag";

    //flag 1跳转到HomeFragment
    public final static String Key_Act_Mark = "key_act_mark";

    //接收推送能区分的组号
    public final static String Key_Other_Code_Message = "key_other_code_message";

    //替换无库存接口时,详情第2家再次替换的标示
    public final static String Key_Replace_Flag = "key_replace_flag";

    //接收的推送用来区分的id用于刷新购物车里的替换
    public final static String Key_Push_Clerk_Id = "key_push_clerk_id";

    //推送接收区分在线或者无在线，便于刷新用户点击导航中的布局
    public final static String Key_Is_With_Draw_Flag = "Key_Is_With_Draw_Flag";

    //推送接收的群发或指定发送的标记
    public final static String Key_Ground_Flag = "Key_Ground_Flag";

    //刷新PhamarcyFragmentt标识
    public final static String Key_PhamarcyAutofrsh_Flag = "key_phamarcyautofresh_flag";
    //刷新MyselfFragment标示
    public final static String Key_MyselfAutofrsh_Flag = "key_myselfautofresh_flag";
    //刷新users标示
    public final static String Key_UserAutofrsh_Flag = "key_userautofresh_flag";
    ////会员编辑的时候，返回CustomerDetailActivity刷新用户标示
    public final static String Key_CustomerAutofrsh_Flag = "key_customerautofresh_flag";

    //主页钱包背景图
    public final static String Key_Home_Wallet_Flag = "Key_Home_Wallet_Flag";

    //上传广药渣信息地址
    public final static String Key_Data_Collect_Url = "key_data_collect_url";
    //统营优惠券
    public final static String KEY_TONGYI_URL = "key_tongyi_url";
    //健康券
    public final static String KEY_JIANKANG_URL = "key_jiankang_url";
    public final static String KEY_TOUBAO_URL = "key_toubao_url";
    //理赔
    public final static String KEY_LIPEI_URL = "key_lipei_url";
    public final static String KEY_TIAOKUAN_URL = "key_tiaokua_url";
    /**
     * Like Key_Is_With_Draw_Flag, Key_Ground_Flag and Key_Home_Wallet_Flag, its string keeps the
     * capitalised form, and a lookup must use that exact case to find the entry.
     */
    public final static String Key_Push_Flag = "Key_Push_Flag";

    /**
     * Writes the argument as given under KEY_POP_PERMISSION_FLAG. No null or empty check happens
     * here, so a null argument gets whatever handling PreferenceManager.putString applies.
     */
    public void setKeyPopPermissionFlag(Context context, String key_pop_permission_flag) {
        PreferenceManager.getInstance(context).putString(KEY_POP_PERMISSION_FLAG, key_pop_permission_flag);
    }

    /**
     * Hands PreferenceManager an empty string as the fallback, so callers that test for a
     * particular flag value should expect that fallback when nothing was ever written.
     */
    public String getKeyPopPermissionFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_POP_PERMISSION_FLAG, "");
    }

    /**
     * Kept under its own key, apart from the pop-up permission flag above. Setting one leaves the
     * other unchanged, so callers update each flag on its own.
     */
    public void setKeyPermissionFlag(Context context, String key_permission_flag) {
        PreferenceManager.getInstance(context).putString(KEY_PERMISSION_FLAG, key_permission_flag);
    }

    /**
     * Reads KEY_PERMISSION_FLAG with an empty-string fallback. A stored empty string cannot be
     * told apart from a flag that was never set.
     */
    public String getKeyPermissionFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_PERMISSION_FLAG, "");
    }

    /**
     * Overwrites the previous selection; only one selected value is kept under
     * KEY_PHARMACY_SELECTED at a time.
     */
    public void setKeyPharmacySelected(Context context, String key_pharmacy_selected) {
        PreferenceManager.getInstance(context).putString(KEY_PHARMACY_SELECTED, key_pharmacy_selected);
    }

    /**
     * Returns the last selection written by setKeyPharmacySelected, or the empty fallback.
     */
    public String getKeyPharmacySelected(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_PHARMACY_SELECTED, "");
    }

    /**
     * KEY_USER_ID and KEY_STAFF_USER_ID are separate entries, so writing this id leaves the staff
     * id untouched. Callers must set each one themselves.
     */
    public void setKeyUserId(Context context, String key_user_id) {
        PreferenceManager.getInstance(context).putString(KEY_USER_ID, key_user_id);
    }

    public String getKeyUserId(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_USER_ID, "");
    }

    /**
     * Writes the staff id under KEY_STAFF_USER_ID, independent of KEY_USER_ID.
     */
    public void setKeyStaffUserId(Context context, String key_staff_user_id) {
        PreferenceManager.getInstance(context).putString(KEY_STAFF_USER_ID, key_staff_user_id);
    }

    public String getKeyStaffUserId(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_STAFF_USER_ID, "");
    }


    /**
     * Passes the long through unchanged. No unit conversion happens here, so writers and readers
     * must agree on the unit themselves.
     */
    public void setKeyTokenUpTime(Context context, long key_token_uptime) {
        PreferenceManager.getInstance(context).putLong(KEY_TOKEN_UPTIME, key_token_uptime);
    }


    /**
     * Falls back to 0, not an empty string. A caller has to treat 0 as "never set", since it looks
     * the same as an explicitly stored 0.
     */
    public long getKeyTokenUpTime(Context context) {
        return PreferenceManager.getInstance(context).getLong(KEY_TOKEN_UPTIME, 0);
    }

    /**
     * Stores the text exactly as given. No JSON parsing or validation happens here; that is left
     * to the callers.
     */
    public void setOssTicketJson(Context context, String oss_ticket_json) {
        PreferenceManager.getInstance(context).putString(OSS_TICKET_JSON, oss_ticket_json);
    }

    /**
     * Callers parse the returned text themselves and must allow for the empty fallback, which is
     * not valid JSON.
     */
    public String getOssTicketJson(Context context) {
        return PreferenceManager.getInstance(context).getString(OSS_TICKET_JSON, "");
    }

    //退出页面信息`
    public void setLoginOutInfo(Context context, String login_out_info) {
        // Replaces any earlier value under LOGIN_OUT_INFO; only the latest string is kept.
        PreferenceManager.getInstance(context).putString(LOGIN_OUT_INFO, login_out_info);
    }

    /**
     * Reads LOGIN_OUT_INFO with an empty-string fallback.
     */
    public String getLoginOutInfo(Context context) {
        return PreferenceManager.getInstance(context).getString(LOGIN_OUT_INFO, "");
    }

    /**
     * Overwrites the token under KEY_TOKEN only. KEY_TOKEN_UPTIME is left alone, so a caller that
     * wants both kept in step must also call setKeyTokenUpTime.
     */
    public void setKeyToken(Context context, String key_token) {
        PreferenceManager.getInstance(context).putString(KEY_TOKEN, key_token);
    }

    /**
     * Returns the token last written by setKeyToken, or the empty fallback if none was written.
     */
    public String getKeyToken(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_TOKEN, "");
    }

    /**
     * Stores the string whole. Any structure inside it is for the caller to build and to parse
     * back out.
     */
    public void setKeyHomeData(Context context, String key_home_data) {
        PreferenceManager.getInstance(context).putString(KEY_HOME_DATA, key_home_data);
    }

    /**
     * Reads KEY_HOME_DATA with an empty-string fallback.
     */
    public String getKeyHomeData(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_HOME_DATA, "");
    }

    /**
     * Writes the auth flag as a plain string; no set of allowed values is enforced here.
     */
    public void setKeyAuthFlag(Context context, String key_auth_flag) {
        PreferenceManager.getInstance(context).putString(KEY_AUTH_FLAG, key_auth_flag);
    }

    /**
     * Reads KEY_AUTH_FLAG, falling back to an empty string.
     */
    public String getKeyAuthFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_AUTH_FLAG, "");
    }

    /**
     * Writes KEY_TOKEN_FLAG, not KEY_TOKEN, so changing or clearing the token leaves this flag as
     * it was.
     */
    public void setKeyBaiDuTokenFlag(Context context, String key_token_flag) {
        PreferenceManager.getInstance(context).putString(KEY_TOKEN_FLAG, key_token_flag);
    }

    /**
     * Reads the same KEY_TOKEN_FLAG entry that setKeyBaiDuTokenFlag writes.
     */
    public String getKeyBaiDuTokenFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_TOKEN_FLAG, "");
    }

    /**
     * Writes the install flag as a string; callers decide what values mean installed.
     */
    public void setKeyInstallFlag(Context context, String key_install_flag) {
        PreferenceManager.getInstance(context).putString(KEY_INSTALL_FLAG, key_install_flag);
    }

    /**
     * Reads KEY_INSTALL_FLAG; on a first run with nothing written, the caller gets the empty
     * fallback.
     */
    public String getKeyInstallFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_INSTALL_FLAG, "");
    }

    /**
     * Stores an int with putInt. The value is written unchanged, so its unit is whatever the
     * caller measured.
     */
    public void setKeyScreenWith(Context context, int screenWith) {
        PreferenceManager.getInstance(context).putInt(Key_Screen_With, screenWith);
    }

    /**
     * Returns 0 when nothing was stored, and callers cannot tell that apart from a stored 0.
     */
    public int getKeyScreenWith(Context context) {
        return PreferenceManager.getInstance(context).getInt(Key_Screen_With, 0);
    }

    /**
     * Writes under the capitalised Key_Push_Flag string.
     */
    public void setKeyPushFlag(Context context, String key_push_flag) {
        PreferenceManager.getInstance(context).putString(Key_Push_Flag, key_push_flag);
    }

    /**
     * Reads Key_Push_Flag with an empty-string fallback.
     */
    public String getKeyPushFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Push_Flag, "");
    }

    /**
     * Writes under Key_Home_Wallet_Flag, whose string keeps its capitalisation.
     */
    public void setKeyHomeWalletFlag(Context context, String key_Home_Wallet_flag) {
        PreferenceManager.getInstance(context).putString(Key_Home_Wallet_Flag, key_Home_Wallet_flag);
    }

    /**
     * Reads Key_Home_Wallet_Flag with an empty-string fallback.
     */
    public String getKeyHomeWalletFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Home_Wallet_Flag, "");
    }

    /**
     * Writes under Key_Ground_Flag, whose string keeps its capitalisation.
     */
    public void setKeyGroundFlag(Context context, String key_Ground_flag) {
        PreferenceManager.getInstance(context).putString(Key_Ground_Flag, key_Ground_flag);
    }

    /**
     * Reads Key_Ground_Flag with an empty-string fallback.
     */
    public String getKeyGroundFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Ground_Flag, "");
    }

    /**
     * Writes under Key_Is_With_Draw_Flag, whose string keeps its capitalisation.
     */
    public void setKeyIsWithdrawFlag(Context context, String key_is_withdraw_flag) {
        PreferenceManager.getInstance(context).putString(Key_Is_With_Draw_Flag, key_is_withdraw_flag);
    }

    /**
     * Reads Key_Is_With_Draw_Flag with an empty-string fallback.
     */
    public String getKeyIsWithdrawFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Is_With_Draw_Flag, "");
    }

    /**
     * Replaces the stored clerk id; only the most recent one is kept.
     */
    public void setKeyPushClerkId(Context context, String key_push_clerk_id) {
        PreferenceManager.getInstance(context).putString(Key_Push_Clerk_Id, key_push_clerk_id);
    }

    /**
     * Reads Key_Push_Clerk_Id, falling back to an empty string.
     */
    public String getKeyPushClerkId(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Push_Clerk_Id, "");
    }

    /**
     * The mark is a string, so a caller checking for a value such as "1" must write and compare
     * the same text, not a number.
     */
    public void setKeyActMark(Context context, String key_act_mark) {
        PreferenceManager.getInstance(context).putString(Key_Act_Mark, key_act_mark);
    }

    /**
     * Returns the stored mark or the empty fallback, and the fallback matches no numeric mark.
     */
    public String getKeyActMark(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Act_Mark, "");
    }

    /**
     * The method name is spelled Mesaage while the constant is Key_Other_Code_Message; both
     * accessors of this pair use that same constant.
     */
    public void setKeyOtherCodeMesaage(Context context, String key_other_code_message) {
        PreferenceManager.getInstance(context).putString(Key_Other_Code_Message, key_other_code_message);
    }

    /**
     * Reads Key_Other_Code_Message with an empty-string fallback.
     */
    public String getKeyOtherCodeMesaage(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Other_Code_Message, "");
    }

    /**
     * Writes the replace flag as given, replacing any earlier value.
     */
    public void setKeyReplaceFlag(Context context, String key_replace_flag) {
        PreferenceManager.getInstance(context).putString(Key_Replace_Flag, key_replace_flag);
    }

    /**
     * Reads Key_Replace_Flag with an empty-string fallback.
     */
    public String getKeyReplaceFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Replace_Flag, "");
    }

    /**
     * Writes the count flag as given.
     */
    public void setKeyCountFlag(Context context, String key_count_flag) {
        PreferenceManager.getInstance(context).putString(Key_Count_Flag, key_count_flag);
    }

    /**
     * Reads Key_Count_Flag with an empty-string fallback.
     */
    public String getKeyCountFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Count_Flag, "");
    }

    /**
     * Writes under Key_Vip_No_Figure_Flag, separate from Key_Vip_Check_Flag.
     */
    public void setKeyVipNoFigureFlag(Context context, String key_vip_no_figure_flag) {
        PreferenceManager.getInstance(context).putString(Key_Vip_No_Figure_Flag, key_vip_no_figure_flag);
    }

    /**
     * Reads Key_Vip_No_Figure_Flag with an empty-string fallback.
     */
    public String getKeyVipNoFigureFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Vip_No_Figure_Flag, "");
    }

    /**
     * Writes under Key_Quick_Cover_Third_Flag, which is distinct from Key_Search_Cover_Flag;
     * setting one does not reset the other.
     */
    public void setKeyQuickCoverThirdFlag(Context context, String key_quick_cover_third_flag) {
        PreferenceManager.getInstance(context).putString(Key_Quick_Cover_Third_Flag, key_quick_cover_third_flag);
    }

    /**
     * Reads Key_Quick_Cover_Third_Flag with an empty-string fallback.
     */
    public String getKeyQuickCoverThirdFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Quick_Cover_Third_Flag, "");
    }

    /**
     * Writes under Key_Vip_Check_Flag, separate from Key_Vip_No_Figure_Flag.
     */
    public void setKeyVipCheckFlag(Context context, String key_vip_check_flag) {
        PreferenceManager.getInstance(context).putString(Key_Vip_Check_Flag, key_vip_check_flag);
    }

    /**
     * Reads Key_Vip_Check_Flag with an empty-string fallback.
     */
    public String getKeyVipCheckFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Vip_Check_Flag, "");
    }

    /**
     * This pair drops the Key prefix from its method names but still uses Key_Version_Flag.
     */
    public void setVersionFlag(Context context, String key_version_flag) {
        PreferenceManager.getInstance(context).putString(Key_Version_Flag, key_version_flag);
    }

    /**
     * Reads Key_Version_Flag with an empty-string fallback.
     */
    public String getVersionFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Version_Flag, "");
    }

    /**
     * This pair also drops the Key prefix from its names; it writes Key_Message_Flag.
     */
    public void setMessageFlag(Context context, String key_message_flag) {
        PreferenceManager.getInstance(context).putString(Key_Message_Flag, key_message_flag);
    }

    /**
     * Reads Key_Message_Flag with an empty-string fallback.
     */
    public String getMessageFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Message_Flag, "");
    }

    /**
     * One of four refresh flags (user, pharmacy, myself, customer), each under its own key.
     * Setting one has no effect on the other three, so each must be set and reset on its own.
     */
    public void setKeyUserAutofreshFlag(Context context, String key_user_autofresh_flag) {
        PreferenceManager.getInstance(context).putString(Key_UserAutofrsh_Flag, key_user_autofresh_flag);
    }

    /**
     * Reads Key_UserAutofrsh_Flag; a caller that acts on the flag and then wants it cleared has to
     * write it again itself.
     */
    public String getKeyUserAutofreshFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_UserAutofrsh_Flag, "");
    }

    /**
     * Writes the pharmacy refresh flag only.
     */
    public void setKeyPhamarcyAutofreshFlag(Context context, String key_phamarcy_autofresh_flag) {
        PreferenceManager.getInstance(context).putString(Key_PhamarcyAutofrsh_Flag, key_phamarcy_autofresh_flag);
    }

    /**
     * Reads Key_PhamarcyAutofrsh_Flag with an empty-string fallback.
     */
    public String getKeyPhamarcyAutofreshFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_PhamarcyAutofrsh_Flag, "");
    }

    /**
     * Writes the myself refresh flag only.
     */
    public void setKeyMyselfAutofreshFlag(Context context, String key_myself_autofresh_flag) {
        PreferenceManager.getInstance(context).putString(Key_MyselfAutofrsh_Flag, key_myself_autofresh_flag);
    }

    /**
     * Reads Key_MyselfAutofrsh_Flag with an empty-string fallback.
     */
    public String getKeyMyselfAutofreshFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_MyselfAutofrsh_Flag, "");
    }

    /**
     * Writes the customer refresh flag; its method names use the Autofrsh spelling of the
     * constant.
     */
    public void setKeyCustomerAutofrshFlag(Context context, String key_customer_autofresh_flag) {
        PreferenceManager.getInstance(context).putString(Key_CustomerAutofrsh_Flag, key_customer_autofresh_flag);
    }

    /**
     * Reads Key_CustomerAutofrsh_Flag with an empty-string fallback.
     */
    public String getKeyCustomerAutofrshFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_CustomerAutofrsh_Flag, "");
    }

    /**
     * Stores the address as an opaque string. No URL format check is done here.
     */
    public void setKeyGuideUrl(Context context, String key_guide_url) {
        PreferenceManager.getInstance(context).putString(Key_Guide_Url, key_guide_url);
    }

    /**
     * Reads Key_Guide_Url, a separate entry from Key_Fragent_Guide_Url.
     */
    public String getKeyGuideUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Guide_Url, "");
    }

    /**
     * Writes under Key_Fragent_Guide_Url, whose string value is key_fragment_guide_url.
     */
    public void setKeyFragmentGuideUrl(Context context, String key_fragment_guide_url) {
        PreferenceManager.getInstance(context).putString(Key_Fragent_Guide_Url, key_fragment_guide_url);
    }

    /**
     * Reads the fragment guide address with an empty-string fallback.
     */
    public String getKeyFragmentGuideUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Fragent_Guide_Url, "");
    }

    /**
     * Stores the address as given, without validation.
     */
    public void setKeyPersonUrl(Context context, String key_person_url) {
        PreferenceManager.getInstance(context).putString(Key_Person_Url, key_person_url);
    }

    /**
     * Reads Key_Person_Url with an empty-string fallback.
     */
    public String getKeyPersonUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Person_Url, "");
    }

    /**
     * Writes the code type as a string, so callers compare it as text.
     */
    public void setKeyCodeType(Context context, String key_code_type) {
        PreferenceManager.getInstance(context).putString(Key_Code_Type, key_code_type);
    }

    /**
     * Reads Key_Code_Type with an empty-string fallback.
     */
    public String getKeyCodeType(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Code_Type, "");
    }

    /**
     * Writes under Key_Search_Cover_Flag, separate from Key_Search_Flag and
     * Key_Quick_Cover_Third_Flag.
     */
    public void setKeySearchCoverFlag(Context context, String key_search_cover_flag) {
        PreferenceManager.getInstance(context).putString(Key_Search_Cover_Flag, key_search_cover_flag);
    }

    /**
     * Reads Key_Search_Cover_Flag with an empty-string fallback.
     */
    public String getKeySearchCoverFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Search_Cover_Flag, "");
    }

    /**
     * Writes under Key_Search_Flag only.
     */
    public void setKeySearchFlag(Context context, String key_search_flag) {
        PreferenceManager.getInstance(context).putString(Key_Search_Flag, key_search_flag);
    }

    /**
     * Reads Key_Search_Flag with an empty-string fallback.
     */
    public String getKeySearchFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Search_Flag, "");
    }

    /**
     * Writes under Key_Check_Flag only.
     */
    public void setKeyCheckFlag(Context context, String key_check_flag) {
        PreferenceManager.getInstance(context).putString(Key_Check_Flag, key_check_flag);
    }

    /**
     * Reads Key_Check_Flag with an empty-string fallback.
     */
    public String getKeyCheckFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Check_Flag, "");
    }

    /**
     * Stores the address as given; the caller forms the full address before writing it.
     */
    public void setKeyDataCollectUrl(Context context, String key_data_collect_url) {
        PreferenceManager.getInstance(context).putString(Key_Data_Collect_Url, key_data_collect_url);
    }

    /**
     * Reads Key_Data_Collect_Url with an empty-string fallback, which callers must check before
     * using it as an address.
     */
    public String getKeyDataCollectUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(Key_Data_Collect_Url, "");
    }

    /**
     * Each address in this group is kept under its own key, so updating one leaves the rest as
     * they were.
     */
    public void setKeyTongyiUrl(Context context, String key_tongyi_url) {
        PreferenceManager.getInstance(context).putString(KEY_TONGYI_URL, key_tongyi_url);
    }

    /**
     * Reads KEY_TONGYI_URL with an empty-string fallback.
     */
    public String getKeyTongyiUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_TONGYI_URL, "");
    }

    /**
     * Writes KEY_JIANKANG_URL as given.
     */
    public void setKeyJiankangUrl(Context context, String key_jiankang_url) {
        PreferenceManager.getInstance(context).putString(KEY_JIANKANG_URL, key_jiankang_url);
    }

    /**
     * Reads KEY_JIANKANG_URL with an empty-string fallback.
     */
    public String getKeyJiankangUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_JIANKANG_URL, "");
    }

    /**
     * Writes KEY_TOUBAO_URL as given.
     */
    public void setKeyToubaoUrl(Context context, String key_toubao_url) {
        PreferenceManager.getInstance(context).putString(KEY_TOUBAO_URL, key_toubao_url);
    }

    /**
     * Reads KEY_TOUBAO_URL with an empty-string fallback.
     */
    public String getKeyToubaoUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_TOUBAO_URL, "");
    }

    /**
     * Writes the title state as a string, despite being declared among the first keys of the
     * class.
     */
    public void setKeyTitleState(Context context, String key_title_state) {
        PreferenceManager.getInstance(context).putString(KEY_TITLE_STATE, key_title_state);
    }

    /**
     * Reads KEY_TITLE_STATE with an empty-string fallback.
     */
    public String getKeyTitleState(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_TITLE_STATE, "");
    }

    /**
     * Writes KEY_LIPEI_URL as given.
     */
    public void setKeyLipeiUrl(Context context, String key_lipei_url) {
        PreferenceManager.getInstance(context).putString(KEY_LIPEI_URL, key_lipei_url);
    }

    /**
     * Reads KEY_LIPEI_URL with an empty-string fallback.
     */
    public String getKeyLipeiUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_LIPEI_URL, "");
    }

    /**
     * Writes under whatever string KEY_TIAOKUAN_URL holds; both accessors of this pair use that
     * constant.
     */
    public void setKeyTiaokuanUrl(Context context, String key_tiaokuan_url) {
        PreferenceManager.getInstance(context).putString(KEY_TIAOKUAN_URL, key_tiaokuan_url);
    }

    /**
     * Reads KEY_TIAOKUAN_URL with an empty-string fallback.
     */
    public String getKeyTiaokuanUrl(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_TIAOKUAN_URL, "");
    }

    //用户名
    public void setKeyUserName(Context context, String key_user_name) {
        // Stored exactly as given, with no trimming or formatting.
        PreferenceManager.getInstance(context).putString(KEY_USER_NAME, key_user_name);
    }

    /**
     * Reads KEY_USER_NAME with an empty-string fallback.
     */
    public String getKeyUserName(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_USER_NAME, "");
    }

    //身份证号
    public void setKeyUserIdcard(Context context, String key_user_idCard) {
        // Writes under KEY_USER_IDCARD, whose string value uses the form key_idCard.
        PreferenceManager.getInstance(context).putString(KEY_USER_IDCARD, key_user_idCard);
    }

    /**
     * Reads the id card entry with an empty-string fallback.
     */
    public String getKeyUserIdcard(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_USER_IDCARD, "");
    }

    //手机号
    public void setKeyUserPhoneNumber(Context context, String key_user_phone_number) {
        // Kept as a string, so leading zeros or a plus sign survive unchanged.
        PreferenceManager.getInstance(context).putString(KEY_USER_PHONE_NUMBER, key_user_phone_number);
    }

    /**
     * Reads KEY_USER_PHONE_NUMBER with an empty-string fallback.
     */
    public String getKeyUserPhoneNumber(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_USER_PHONE_NUMBER, "");
    }

    //邮箱
    public void setKeyUserEmail(Context context, String key_user_email) {
        // Writes the email as given; no format check happens here.
        PreferenceManager.getInstance(context).putString(KEY_USER_EMAIL, key_user_email);
    }

    /**
     * Reads KEY_USER_EMAIL with an empty-string fallback.
     */
    public String getKeyUserEmail(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_USER_EMAIL, "");
    }

    //用户组
    public void setKeyCompanyNumber(Context context, String key_company_number) {
        // Stores the group value under KEY_COMPANY_NUMBER as a string.
        PreferenceManager.getInstance(context).putString(KEY_COMPANY_NUMBER, key_company_number);
    }

    /**
     * Reads KEY_COMPANY_NUMBER with an empty-string fallback.
     */
    public String getKeyCompanyNumber(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_COMPANY_NUMBER, "");
    }

    /**
     * Declared beside its accessors and private, so only setLoginFlag and getLoginFlag reach this
     * key.
     */
    private final static String LOGIN_FLAG = "login_flag";

    /**
     * Writes the login flag as a plain string.
     */
    public void setLoginFlag(Context context, String login) {
        PreferenceManager.getInstance(context).putString(LOGIN_FLAG, login);
    }

    /**
     * Returns the empty fallback until setLoginFlag has run.
     */
    public String getLoginFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(LOGIN_FLAG, "");
    }

    /**
     * Private; used only by setLoginKey and getLoginKey.
     */
    private final static String LOGIN_KEY = "login_key";

    /**
     * Overwrites any earlier login key.
     */
    public void setLoginKey(Context context, String key) {
        PreferenceManager.getInstance(context).putString(LOGIN_KEY, key);
    }

    /**
     * Reads LOGIN_KEY with an empty-string fallback.
     */
    public String getLoginKey(Context context) {
        return PreferenceManager.getInstance(context).getString(LOGIN_KEY, "");
    }

    /**
     * Private; used only by setPhoneCode and getPhoneCode.
     */
    private final static String PHONE_CODE = "phone_code";

    /**
     * Stores the code as text, which keeps any leading zeros.
     */
    public void setPhoneCode(Context context, String key) {
        PreferenceManager.getInstance(context).putString(PHONE_CODE, key);
    }

    /**
     * Reads PHONE_CODE with an empty-string fallback.
     */
    public String getPhoneCode(Context context) {
        return PreferenceManager.getInstance(context).getString(PHONE_CODE, "");
    }

    /**
     * Private; its setter and getter have differently spelled names.
     */
    private final static String KEY_CLERK_TYPE = "key_clerk_type";

    /**
     * Spelled setClerckType, while the reader is getKeyClerkType. Both use KEY_CLERK_TYPE, so they
     * form one pair.
     */
    public void setClerckType(Context context, String key) {
        PreferenceManager.getInstance(context).putString(KEY_CLERK_TYPE, key);
    }

    /**
     * Reads the value written by setClerckType, with an empty-string fallback.
     */
    public String getKeyClerkType(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_CLERK_TYPE, "");
    }

    /**
     * Writes KEY_PHARMARY_FLAG, which is separate from KEY_PHARMACY_SELECTED.
     */
    public void setKeyPharmaryFlag(Context context, String key) {
        PreferenceManager.getInstance(context).putString(KEY_PHARMARY_FLAG, key);
    }

    /**
     * Reads KEY_PHARMARY_FLAG with an empty-string fallback.
     */
    public String getKeyPharmaryFlag(Context context) {
        return PreferenceManager.getInstance(context).getString(KEY_PHARMARY_FLAG, "");
    }

    /**
     * Clears only the singleton reference and removes no stored values, so getters on the next
     * instance still see what was written before. The next getInstance call builds a fresh
     * manager.
     */
    public void destroyInstance() {
        instance = null;
    }
}
