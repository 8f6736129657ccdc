package com.lordedex.pharmacy.application;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;

/**
 * The manifest's application. The instance is kept from the constructor on, because Urls, Config,
 * OssManager and OssAudioManager read getModel() in their static initialisers.
 *
 * Settings (Java system properties):
 * pharmacy.model   - "Debug", "PreRelease", anything else or none is release.
 * pharmacy.gateway - base address such as "http://127.0.0.1:8123"; when given, Urls.SERVER and the
 *                    OSS endpoint use it instead of the hosts written in the code.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public MainApplication() {
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    // 运行环境：Debug、PreRelease，其余为正式
    public String getModel() {
        return System.getProperty("pharmacy.model", "Release");
    }

    // 网关地址，未设置时为null
    public static String getGateway() {
        return System.getProperty("pharmacy.gateway");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        OkGo.getInstance().init(this);
    }
}
