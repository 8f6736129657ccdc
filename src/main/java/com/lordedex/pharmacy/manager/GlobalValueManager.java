/*
 * Process-wide holder of app state that keeps several lists and strings in memory and writes them
 * to storage on request. The first getInstance call builds the single instance and loads the
 * product, user, clerk and VIP-search lists through PersistenceManager, while the string fields
 * start empty. Setters that take only a value change the field in memory. Setters that take only a
 * Context persist the current in-memory value, so a caller first sets or mutates the data and then
 * calls the Context form. String and boolean lookups by key go straight to PreferenceManager.
 */
package com.lordedex.pharmacy.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lordedex.pharmacy.bean.HomeBean;
import com.lordedex.pharmacy.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** GlobalValueManager类是一个管理应用程序中全局变量的类。它的作用是管理应用程序中全局变量的持久化操作。该类包含以下方法：

 getInstance(Context context)：获取GlobalValueManager实例。
 load(Context context)：从本地持久化存储中加载全局变量数据。
 getProductList(Context context)/setKeyProductList(Context context)：获取/设置产品列表。
 getClerkInfoList(Context context)/setClerkInfoList(Context context)：获取/设置店员信息列表。
 getUserList()/setUserList(Context context)：获取/设置用户信息列表。
 setString(Context context, String key, String value)/getString(Context context, String key)：设置/获取String类型的全局变量。
 setBoolean(Context context, String key, boolean value)/getBoolean(Context context, String key)：设置/获取boolean类型的全局变量。
 getUrl()/setUrl(Context context)/setUrlValue(String Url)：获取/设置主机地址。
 实现这些方法的过程中使用了PreferenceManager和PersistenceManager等类来进行全局变量的存储和读取操作，确保了数据的持久化。

 总之，GlobalValueManager类是一个用于管理应用程序中全局变量的类，它将全局变量数据存储在本地，并提供了方便的接口来访问和管理这些数据。 **/
public class GlobalValueManager {

    /**
     * Created once inside the synchronized getInstance; load reads with the Context passed to that
     * first call.
     */
    private static GlobalValueManager instance;
    private List<HomeBean> mProductList;
    private List<UserInfo> mUserList;
    private List<UserInfo> mClerkInfoList;
    private String url;
    private String phoneNumber;
    private String type;
    private String flag;
    /**
     * Preference key under which setUrl stores the host address.
     */
    public static String HOST = "host";
    //当前手机号码
    public static final  String KEY_PHONE_NUMBER = "key_phone_number";
    //用户信息
    public static final  String KEY_USER_INFO = "key_user_info";
    //是否不是第一次启动,默认不是第一次启动
    public static final String KEY_IS_NOT_FIRST_USE_APP_STRING = "key_is_not_first_use_app_string";
    //是否登录
    public static final String KEY_IS_LOGIN = "key_is_login";
    //员工类型，店长or店员
    public static final String KEY_CLERK_TYPE = "key_clerk_type";
    //门店标识  
    public static final String KEY_PHARMARY_FLAG = "key_pharmary_flag";
    //店员列表
    public static final String KEY_CLERK_INFO_LIST = "key_clerk_info_list";
    //经纬度
    public static final String KEY_LL_LOCATION = "key_ll_location";
    //记录页面输入过的数值
    public static final String KEY_RECORD_INFO = "key_record_info";
    //商品列表
    public static final String KEY_PRODUCT_LIST = "key_product_list";
    //搜索到的混卖名单
    public static final String KEY_SEARCH_VIP_LIST = "key_search_vip_list";
    //新订单列表
    public static final String KEY_NEWS_LIST = "key_news_list";
    //今日单子
    public static final String KEY_TODAY_IN_COME_LIST = "key_today_in_come_list";
    //查询全部订单
    public static final String KEY_ALL_IN_COME_LIST = "key_all_in_come_list";
    //待分红单子
    public static final String KEY_WAITING_IN_COME_LIST = "key_waiting_in_come_list";
    //广告位
    public static final String KEY_ADINFO_LIST = "key_ad_info_list";
    //医保列表
    public static final String KEY_INSURANCE_LIST = "key_insurance_list";
    //医保支付列表
    public static final String KEY_INSURANCE_PAY_LIST = "key_insurance_pay_list";
    //首页的保险广告列表
    public static final String KEY_INSURANCE_HOME_LIST = "key_insurance_home_list";
    //首页的跑马灯列表
    public static final String KEY_MARQUEE_HOME_LIST = "key_marquee_home_list";
    //空间
    public static final String KEY_SPACE = "key_space";
    public static final String KEY_MINE_INFO_LIST = "key_mine_info_list";
    //获取首页的banner
    public static final String KEY_BANNER_HOME_LIST = "key_banner_home_list";

    private List<HomeBean> mNewList;
    private List<String> searchVipList;
    /**
     * Synchronized so that two threads calling at the same time cannot each construct and load an
     * instance.
     */
    public static synchronized GlobalValueManager getInstance(Context context){
        if(instance == null){
            instance = new GlobalValueManager(context);
        }
        return instance;
    }
    private GlobalValueManager(Context context){
        load(context);
    }
    private void load(Context context){

        // A stored object that comes back null is replaced by an empty list, so these four lists
        // are never null. The cast checks only that the object is a List, not the type of its
        // elements.
        mProductList = (List<HomeBean>)PersistenceManager.getInstance(context).getObject(KEY_PRODUCT_LIST);
        if(mProductList == null){
            mProductList = new ArrayList<>();
        }   
        mUserList = (List<UserInfo>) PersistenceManager.getInstance(context).getObject(KEY_USER_INFO);
        if(mUserList == null){  
            mUserList = new ArrayList<>();
        }
        mClerkInfoList = (List<UserInfo>) PersistenceManager.getInstance(context).getObject(KEY_CLERK_INFO_LIST);
        if(mClerkInfoList == null){
            mClerkInfoList = new ArrayList<>();
        }     
        searchVipList = (List<String>)PersistenceManager.getInstance(context).getObject(KEY_SEARCH_VIP_LIST);
        if(searchVipList == null){
            searchVipList = new ArrayList<>();
        }
            // These four strings are not read back from storage here, so each process starts with
            // them empty until their value setters run.
            phoneNumber = "";
            type = "";
            flag = "";
            url = "";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(Context context) {
        // Writes the url held in memory, so setUrlValue must be called first; without it this call
        // stores an empty string.
        PreferenceManager.getInstance(context).putString(HOST,url);
    }

    public void setUrlValue(String value) {
        url = value;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(Context context) {   
        // The flag is stored through PersistenceManager with no expiry, unlike type and url, which
        // go to PreferenceManager.
        PersistenceManager.getInstance(context).putObject(KEY_PHARMARY_FLAG,flag);
    }

    public void setFlag(String pharmaryFlag) {
        flag = pharmaryFlag;
    }

    public void setType(Context context) {
        PreferenceManager.getInstance(context).putString(KEY_CLERK_TYPE,type);
    }
    public void setType(String value,Context context) {
        // Only the first call after load takes effect. When type is "", a call with "A" stores
        // "A", and a later call with "B" changes neither memory nor storage.
        if("".equals(type)){
            type = value;
            PreferenceManager.getInstance(context).putString(KEY_CLERK_TYPE,type);
        }
    }
    /**
     * Reads the key that is passed in rather than the type field, and returns "" when the stored
     * value is null or empty.
     */
    public String getType(Context context,String key) {
        String value = PreferenceManager.getInstance(context).getString(key,"");
        if(TextUtils.isEmpty(value))
        {
            return "";
        }
        return value;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(Context context) {
        // Persists the current phoneNumber, so setPhoneNumberValue must run first for anything
        // other than "" to be stored.
        PersistenceManager.getInstance(context).putObject(KEY_PHONE_NUMBER,phoneNumber);
    }

    public void setPhoneNumberValue(String value) {
        phoneNumber = value;
    }

    public List<String> getSearchVipList(Context context) {
        // Returns the live list, not a copy; changes made through it reach storage only after
        // setSearchVipList is called.
        return searchVipList;
    }
    public void setSearchVipList(Context context) {
        PersistenceManager.getInstance(context).putObject(KEY_SEARCH_VIP_LIST,searchVipList);
    }
    public List<HomeBean> getProductList(Context context) {
        return mProductList;
    }

    /**
     * Saves the same list object that getProductList hands out, so whatever in-place edits callers
     * made are what get written.
     */
    public void setKeyProductList(Context context) {
        PersistenceManager.getInstance(context).putObject(KEY_PRODUCT_LIST, mProductList);
    }

    public List<UserInfo> getClerkInfoList(Context context) {   
        return mClerkInfoList;
    }

    public void setClerkInfoList(Context context) {
        PersistenceManager.getInstance(context).putObject(KEY_CLERK_INFO_LIST,mClerkInfoList);
    }

    public List<UserInfo> getUserList() {
        return mUserList;
    }

    public void setUserList(Context context) {
        // Stored under KEY_USER_INFO, the same key that load reads mUserList from.
        PersistenceManager.getInstance(context).putObject(KEY_USER_INFO,mUserList);
    }
    public void setString(Context context,String key,String value) {
        PreferenceManager.getInstance(context).putString(key,value);
    }
    public String getString(Context context,String key) {
        // A null stored value and an empty one both come back as "", so callers cannot tell a
        // missing key from an empty value.
        String value = PreferenceManager.getInstance(context).getString(key,"");
        if(TextUtils.isEmpty(value))
        {
            return "";
        }
        return value;
    }
    public void setBoolean(Context context,String key,boolean value) {
        PreferenceManager.getInstance(context).putBoolean(key,value);
    }
    public boolean getBoolean(Context context,String key) {
        return PreferenceManager.getInstance(context).getBoolean(key,false);
    }

    public void setNewList(Context context) {
        PersistenceManager.getInstance(context).putObject(KEY_NEWS_LIST,mNewList);
    }
    public List<HomeBean> getNewList() {
        return mNewList;
    }
}
