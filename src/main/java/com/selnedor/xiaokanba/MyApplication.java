package com.selnedor.xiaokanba;

import android.app.Application;
import android.text.TextUtils;

import com.dianping.movieheaven.download.DownloadMovieService;
import com.dianping.movieheaven.model.DaoSession;
import com.dianping.movieheaven.utils.LocalProxyServer;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

public class MyApplication extends Application {

    private static MyApplication app;

    private DaoSession daoSession;

    private final AccountService accountService = new AccountService();

    /**
     * Null until onCreate has run.
     */
    public static MyApplication app() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so app() works from here on.
        app = this;
        // Preferences must be ready before the debug host and the account are read from them.
        PreferenceManager.getInstance().initPreference(this);
        RetrofitUtil.init(this);
        // The API host set in DebugActivity outlives a restart; it is set after init, so Retrofit
        // keeps its default base and a later change in DebugActivity reaches it too.
        String host = PreferenceManager.getInstance().getStringValue("debug_host", null);
        if (!TextUtils.isEmpty(host)) {
            RetrofitUtil.HOST = host;
        }
        daoSession = DaoSession.open(this, "xiaokanba.db");
        LocalProxyServer.init(this);
        FileDownloader.setupOnApplicationOnCreate(this);
        DownloadMovieService.instance(this).onCreate();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public DownloadMovieService getDownloadMovieService() {
        return DownloadMovieService.instance(this);
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
