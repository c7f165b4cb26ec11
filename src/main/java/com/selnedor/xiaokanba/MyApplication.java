package com.selnedor.xiaokanba;

import android.app.Application;

import com.dianping.movieheaven.utils.PreferenceManager;

public class MyApplication extends Application {

    private static MyApplication app;

    public static MyApplication app() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        PreferenceManager.getInstance().initPreference(this);
    }
}
