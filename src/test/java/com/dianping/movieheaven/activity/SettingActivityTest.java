package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.network;
import static com.selnedor.xiaokanba.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SwitchCompat;

import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.download.DownloadMovieService;
import com.dianping.movieheaven.model.DownloadVideoModel;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * These are all the switches the screen saves; each test starts and ends with every one off,
     * because preferences outlive a test.
     */
    private static final String[] KEYS = {Constant.PREF_ALLOW_GPRS, "allowMerge", "allowHardDecode"};

    private DownloadMovieService service;


    /**
     * Sets the reported network and then broadcasts the change, so registered receivers react as
     * they would on a device.
     */
    private static void connect(int type) {
        network(type);
        MyApplication.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The preferences and the download service outlive a test: both start anew, as in DownloadMovieServiceTest. */
    @Before
    public void startService() throws Exception {
        for (String key : KEYS) {
            PreferenceManager.getInstance().saveBoolean(key, false);
        }
        // Runs before getDownloadMovieService, so the service fetched below is a new one.
        Screens.freshDownloadService();
        connect(ConnectivityManager.TYPE_WIFI);
        service = MyApplication.app().getDownloadMovieService();
        // The test drives the lifecycle itself: onCreate here, and onDestroy in stopService.
        service.onCreate();
    }

    @After
    public void stopService() {
        service.onDestroy();
        for (String key : KEYS) {
            PreferenceManager.getInstance().saveBoolean(key, false);
        }
    }

    private static SwitchCompat switchOf(SettingActivity activity, int id) {
        return (SwitchCompat) activity.findViewById(id);
    }

    @Test
    public void switchesShowAndSaveTheSettings() throws Exception {
        // Saved before the screen opens, so the switch has to read it when the screen is created.
        PreferenceManager.getInstance().saveBoolean("allowHardDecode", true);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("设置", activity.getToolbar().getTitle().toString());
        assertFalse(switchOf(activity, R.id.setting_switch_allow_merge).isChecked());
        assertTrue(switchOf(activity, R.id.setting_switch_hard_decode).isChecked());

        switchOf(activity, R.id.setting_switch_allow_merge).performClick();
        switchOf(activity, R.id.setting_switch_hard_decode).performClick();
        assertTrue(PreferenceManager.getInstance().getBooleanValue("allowMerge", false));
        assertFalse(PreferenceManager.getInstance().getBooleanValue("allowHardDecode", true));
    }

    @Test
    public void allowingMobileDataResumesDownloadsOnMobileNetwork() throws Exception {
        StubServer server = StubServer.start();
        String path = "/play/4/m3u8/2/MoviePlay.m3u8";
        // Counted first, so only the requests made during this test are compared.
        int asked = server.hits(path);
        connect(ConnectivityManager.TYPE_MOBILE);
        // Lets the mobile-network broadcast reach the service before the download is added.
        settle(200);
        DownloadVideoModel model = new DownloadVideoModel();
        model.setDownloadUrl(server.baseUrl() + path.substring(1));
        MyApplication.app().getDaoSession().getDownloadVideoModelDao().insert(model);
        service.addDownload(model);
        settle(1000);
        assertEquals("nothing runs on mobile data", asked, server.hits(path));

        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        switchOf(activity, R.id.setting_switch_allow_gprs).performClick();
        // Up to 50 × 100 ms = 5 s for a new request after mobile data is allowed.
        for (int i = 0; i < 50 && server.hits(path) == asked; i++) {
            settle(100);
        }
        assertTrue("the download started again", server.hits(path) > asked);
    }
}
