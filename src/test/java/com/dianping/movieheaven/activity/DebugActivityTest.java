package com.dianping.movieheaven.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dianping.movieheaven.R;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StubServer;

/**
 * The host typed on the debug screen is applied at once, saved, and restored by the application on
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void setsTheHostAndARestartKeepsIt() throws Exception {
        String host = StubServer.start().apiHost();
        DebugActivity activity = Robolectric.setupActivity(DebugActivity.class);
        EditText input = (EditText) activity.findViewById(R.id.activity_debug_input_ip);
        // The field starts with the current host.
        assertEquals(RetrofitUtil.HOST, input.getText().toString());

        input.setText(host);
        activity.findViewById(R.id.activity_debug_btn_setip).performClick();
        assertEquals(host, RetrofitUtil.HOST);
        assertEquals(host, PreferenceManager.getInstance().getStringValue("debug_host", null));

        // Let the post that re-enables clicks run, or the second tap below is dropped.
        ShadowLooper.idleMainLooper();
        input.setText("");
        activity.findViewById(R.id.activity_debug_btn_setip).performClick();
        assertEquals("an empty entry keeps the host", host, RetrofitUtil.HOST);
        // The empty field is refilled with the kept host.
        assertEquals(host, input.getText().toString());

        // Overwrite the host, then rerun application start. The saved "debug_host" must win over
        // this value.
        RetrofitUtil.HOST = "http://api.host.example/newmovie/";
        MyApplication.app().onCreate();
        assertEquals(host, RetrofitUtil.HOST);
        // Butter Knife re-enables clicks through a post; run it, or the next test's first tap is lost.
        ShadowLooper.idleMainLooper();
    }
}
