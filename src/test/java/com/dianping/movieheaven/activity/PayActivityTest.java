package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void pointAtStandIn() throws Exception {
        // Each test gets its own server, and the saved user_info is removed so no test starts as a
        // member.
        RetrofitUtil.HOST = StubServer.start().apiHost();
        PreferenceManager.getInstance().remove("user_info");
    }

    @Test
    public void showsTheChoicesAndPayingFailsWithoutTheOrderSite() throws Exception {
        PayActivity activity = Robolectric.setupActivity(PayActivity.class);
        assertEquals("会员支付", activity.getToolbar().getTitle().toString());
        CheckBox alipay = (CheckBox) activity.findViewById(R.id.activity_pay_cb_alipay);
        CheckBox qq = (CheckBox) activity.findViewById(R.id.activity_pay_cb_qq);
        // The two boxes work as a pair: checking one unchecks the other.
        alipay.performClick();
        assertFalse(qq.isChecked());
        qq.performClick();
        assertFalse(alipay.isChecked());
        qq.performClick();
        // Unchecking the only checked box checks the other, so one stays chosen.
        assertTrue("unchecking qq checks alipay", alipay.isChecked());

        // The order site cannot be reached here: the order is never made.
        activity.findViewById(R.id.activity_pay_btn_pay).performClick();
        // Right after the click, the latest dialog is the progress dialog.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在支付，请稍后...", progress.getContentView().getText().toString());
        waitForClose(progress);
        assertEquals("支付失败.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void queryAtTheStandInFindsNoMembership() throws Exception {
        PayActivity activity = Robolectric.setupActivity(PayActivity.class);
        activity.findViewById(R.id.activity_pay_btn_query).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在查询，请稍后...", progress.getContentView().getText().toString());
        waitForClose(progress);
        assertEquals("很抱歉,未找到您的会员信息。", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.app().getAccountService().getUserInfo().isVip());
    }

    @Test
    public void queryWithAPaidAnswerMakesTheUserVip() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        HttpServer paid = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        paid.createContext("/newmovie/vip/queryvip", exchange -> {
            // Code 0 with vip true is the answer that the query treats as a paid membership.
            byte[] body = "{\"code\":0,\"body\":{\"vip\":true}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        paid.start();
        try {
            // HOST ends in /newmovie/, so the query resolves to the context registered above.
            RetrofitUtil.HOST = "http://127.0.0.1:" + paid.getAddress().getPort() + "/newmovie/";
            PayActivity activity = Robolectric.setupActivity(PayActivity.class);
            activity.findViewById(R.id.activity_pay_btn_query).performClick();
            waitForClose((MaterialDialog) ShadowDialog.getLatestDialog());
            assertEquals("已为您更新为会员用户了.", ShadowToast.getTextOfLatestToast());
            assertTrue(MyApplication.app().getAccountService().getUserInfo().isVip());
            // Finding a membership closes the screen, while a failed payment leaves it open.
            assertTrue(activity.isFinishing());
        } finally {
            // stop(0) returns at once; it runs in finally so a failed assertion does not leave the
            // port bound.
            paid.stop(0);
        }
    }

    /**
     * Waits up to 100 × 100 ms = 10 s for the dialog to close.
     */
    private static void waitForClose(MaterialDialog dialog) throws InterruptedException {
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            settle(100);
        }
        // One more settle lets work queued with the close run before a toast is read.
        settle(100);
        assertFalse(dialog.isShowing());
    }
}
