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

    public static MyApplication app() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        PreferenceManager.getInstance().initPreference(this);
        // The API host set in DebugActivity outlives a restart.
        String host = PreferenceManager.getInstance().getStringValue("debug_host", null);
        if (!TextUtils.isEmpty(host)) {
            RetrofitUtil.HOST = host;
        }
        RetrofitUtil.init(this);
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
