package com.selnedor.xiaokanba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.movieheaven.download.DownloadManager;
import com.dianping.movieheaven.download.DownloadMovieService;
import com.dianping.movieheaven.utils.LocalProxyServer;
import com.dianping.movieheaven.view.BaseVideoView;
import com.jakewharton.disklrucache.DiskLruCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the tests share: letting network answers in, and reading what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /**
     * Lets the given time pass: answers from the stand-in arrive, and the main looper's clock moves
     * on with the time, running what was posted for it.
     */
    public static void settle(long millis) throws InterruptedException {
        // Steps of 20 ms, so a time that is not a multiple of 20 rounds up: 30 runs two steps, 40
        // ms. Zero runs none.
        for (long passed = 0; passed < millis; passed += 20) {
            // The real sleep lets answers on background threads arrive, and the looper's clock
            // then moves on by the same 20 ms.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The texts of a view tree in view order. */
    public static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        texts(root, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        // Buttons and other TextView subclasses are included, and a parent's text comes before its
        // children's.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The local proxy starts once per process and keeps the first application and its cache;
     * Robolectric makes a new application for each test, so the proxy is pointed at it afresh, with an
     * empty cache.
     */
    public static void freshProxy() throws Exception {
        Field app = LocalProxyServer.class.getDeclaredField("app");
        app.setAccessible(true);
        // The field is static, so null stands for the object.
        app.set(null, RuntimeEnvironment.getApplication());
        // Its cache of play answers (ten minutes) would answer for the play server.
        Field cache = LocalProxyServer.class.getDeclaredField("diskCache");
        cache.setAccessible(true);
        // Deletes the old cache's files before the field is cleared. The field is set to null
        // either way.
        if (cache.get(null) != null) {
            ((DiskLruCache) cache.get(null)).delete();
        }
        cache.set(null, null);
    }

    /**
     * The download service and its manager are singletons; Robolectric keeps them from the last test.
     * They are stopped and forgotten, so the next getDownloadMovieService() makes them anew.
     */
    public static void freshDownloadService() throws Exception {
        // The old service is destroyed before its references are dropped, so its downloads stop.
        MyApplication.app().getDownloadMovieService().onDestroy();
        setStatic(DownloadManager.class, "instance", null);
        setStatic(DownloadMovieService.class, "instance", null);
        // Reset to true, since an earlier test may have left the network marked unusable.
        setStatic(DownloadMovieService.class, "isNetWorkUseful", true);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits, up to five seconds, until the player plays. */
    public static void untilPlaying(BaseVideoView player) throws InterruptedException {
        // 50 rounds of 100 ms, five seconds in all. It returns without failing if the player never
        // plays, so callers check for themselves.
        for (int i = 0; i < 50 && !player.getVideoView().isPlaying(); i++) {
            settle(100);
        }
    }

    /** Puts the device on Wi-Fi or on mobile data. */
    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type with subtype 0.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Static, so it lasts across tests in the same process until closeAll clears it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen with a link, as the app's startActivity(link) would, and lets it load. */
    public static <T extends Activity> T open(Class<T> screen, String link) throws InterruptedException {
        return open(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Opens a screen with an intent (a link and extras) and lets it load. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // The explicit class sends the intent to this screen whatever the link is.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup() runs create, start, resume and makes the screen visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        settle(1000);
        return controller.get();
    }

    /**
     * Destroys the screens opened, as leaving them would: Robolectric keeps them otherwise, and they
     * would go on hearing the app's bus in the next test.
     */
    public static void closeAll() {
        // Runs what the screens posted, such as Butter Knife re-enabling clicks after a tap.
        ShadowLooper.idleMainLooper();
        for (ActivityController<?> controller : opened) {
            // Walks the lifecycle in order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }
}
