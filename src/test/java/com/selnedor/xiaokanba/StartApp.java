package com.selnedor.xiaokanba;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.movieheaven.activity.BindBaiduAccountActivity;
import com.dianping.movieheaven.activity.DebugActivity;
import com.tamic.jswebview.view.ProgressBarWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.util.List;

import standin.StubServer;

/**
 * Starts the app in Robolectric, as the README says: the stand-in servers of stubs/server first, then
 * the screen that {@code -Dopen=} names, an activity class or a link
 * (none opens the launcher); the screen's texts are printed in view order and a screenshot is written to
 * {@code -Dshot=} (target/screen.png by default). Surefire leaves this class out of {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device is on Wi-Fi, as a phone at home is.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Downloads that need Wi-Fi test for exactly this: an active, connected network of
        // TYPE_WIFI.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The stand-in servers answer for the real ones; their address is set in DebugActivity, as a
        // user would set it.
        StubServer server = StubServer.start();
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        ((EditText) debug.findViewById(com.dianping.movieheaven.R.id.activity_debug_input_ip)).setText(server.apiHost());
        debug.findViewById(com.dianping.movieheaven.R.id.activity_debug_btn_setip).performClick();
        debug.finish();
        // -Dbaidu= signs in to the Baidu Pan stand-in with that cookie (BDUSS=...) in the binding screen.
        String baidu = System.getProperty("baidu", "");
        // An empty or missing -Dbaidu= skips the binding screen altogether.
        if (!baidu.isEmpty()) {
            BindBaiduAccountActivity bind = Robolectric.setupActivity(BindBaiduAccountActivity.class);
            WebView web = ((ProgressBarWebView) bind.findViewById(R.id.login_progress_webview)).getWebView();
            // The cookie goes in first, then the client is told the home page has loaded, as after
            // a real login; no page is fetched.
            CookieManager.getInstance().setCookie("https://pan.baidu.com/wap/home", baidu);
            Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "https://pan.baidu.com/wap/home");
        }

        Intent intent = intentFor(System.getProperty("open", ""));
        // An unknown class name throws ClassNotFoundException; a class that is not an Activity
        // throws ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen loads over the network: answers are let in for a while (-Dwait=, milliseconds).
        Screens.settle(Long.getLong("wait", 3000));
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("=== " + activity.getClass().getName() + "\n" + texts);
        // createBitmap throws if either size is 0, so this relies on setup() having laid out the
        // decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/screen.png");
        // The folder of -Dshot= must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + shot);
    }

    private static Intent intentFor(String open) {
        if (open.contains("://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(open));
            List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no screen opens " + open);
            }
            return intent.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        }
        if (open.isEmpty()) {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            if (launcher == null) {
                throw new IllegalArgumentException("the manifest has no launcher yet: give -Dopen=");
            }
            return launcher;
        }
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), open);
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE is skipped with all it holds, even
     * visible children; buttons and edit fields count, being TextViews, but empty texts do not.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
