package com.selnedor.xiaokanba.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.activity.DebugActivity;
import com.dianping.movieheaven.model.BaiduSubTitleModel;
import com.dianping.movieheaven.model.MovieDetail;
import com.dianping.movieheaven.model.VideoSource;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Action1;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetrofitUtilTest {

    private StubServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        // HOST is set again before each test, because one test points it at a made-up default.
        server = StubServer.start();
        RetrofitUtil.HOST = server.apiHost();
    }

    /** Subscribes as the screens do and runs the main looper until the answer or the error comes. */
    static <T> Object await(Observable<T> observable) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        observable.subscribe(new Action1<T>() {
            @Override
            public void call(T t) {
                result.set(t);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                result.set(e);
            }
        });
        // At most 500 rounds of 10 ms, about 5 s; on time-out the result is null. A null item also
        // leaves it null, so it waits the full time. Robolectric runs what is posted to the main
        // looper only when the test idles it.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result.get();
    }

    @Test
    public void doubanPathIsAnsweredByTheQueryScript() throws Exception {
        JSONObject info = (JSONObject) await(RetrofitUtil.getService().doubaninfo("1001").compose(RetrofitUtil.<JSONObject>applySchedulers()));
        assertEquals("星海旅人", info.getString("title"));
        assertEquals("2023", info.getString("year"));

        JSONObject reviews = (JSONObject) await(RetrofitUtil.getService().reviews("1001", "hot", 1, 1).compose(RetrofitUtil.<JSONObject>applySchedulers()));
        assertEquals(3, reviews.getIntValue("total"));
        assertEquals("好看，但不够好", reviews.getJSONArray("reviews").getJSONObject(0).getString("title"));
        // One review on the page asked for, though the total is 3.
        assertEquals(1, reviews.getJSONArray("reviews").size());
        // No hit on the API path: the reviews came by way of the query script.
        assertEquals(0, server.hits("/newmovie/douban/reviews"));
    }

    @Test
    public void apiAnswerIsCachedForItsCacheTime() throws Exception {
        Object first = await(RetrofitUtil.getService().subtitles("7c3a1f").compose(RetrofitUtil.<List<BaiduSubTitleModel>>applySchedulers()));
        int hits = server.hits("/newmovie/btmovie/subtitles");
        assertTrue(first.toString(), hits >= 1);
        @SuppressWarnings("unchecked")
        List<BaiduSubTitleModel> second = (List<BaiduSubTitleModel>) await(RetrofitUtil.getService().subtitles("7c3a1f").compose(RetrofitUtil.<List<BaiduSubTitleModel>>applySchedulers()));
        // Unchanged count: the second answer came from the cache.
        assertEquals(hits, server.hits("/newmovie/btmovie/subtitles"));
        assertEquals("星海旅人.简体中文.srt", second.get(0).getDisplay_name());

        MovieDetail detail = (MovieDetail) await(RetrofitUtil.getService().getMovieDetail(2, "js", "解析线路", "index").compose(RetrofitUtil.<MovieDetail>applySchedulers()));
        await(RetrofitUtil.getService().getMovieDetail(2, "js", "解析线路", "index").compose(RetrofitUtil.<MovieDetail>applySchedulers()));
        assertEquals("not cached: no @UseCache", 2, server.hits("/newmovie/api/video"));
        assertEquals("长河远山", detail.getName());
        assertEquals(2, detail.getSources().size());
        assertEquals(24, detail.getSources().get(0).getVid());
    }

    @Test
    public void aHostSetAfterARestartWithASavedHostReachesTheApi() throws Exception {
        PreferenceManager.getInstance().saveString("debug_host", server.baseUrl() + "old/newmovie/");
        // A new process: the default host, and nothing is built until the application starts.
        RetrofitUtil.HOST = "http://api.host.example/newmovie/";
        // Resets the statics as a new process has them; getDeclaredField throws
        // NoSuchFieldException if either name changes in RetrofitUtil.
        for (String name : new String[]{"isInit", "service"}) {
            Field field = RetrofitUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isInit") ? (Object) false : null);
        }
        MyApplication.app().onCreate();
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        ((EditText) debug.findViewById(R.id.activity_debug_input_ip)).setText(server.apiHost());
        debug.findViewById(R.id.activity_debug_btn_setip).performClick();
        // Runs what the click posted before the request below is made.
        ShadowLooper.idleMainLooper();

        // The answer must come from the host typed in, not the saved .../old/newmovie/ one.
        Object sources = await(RetrofitUtil.getService().videosource(1, "高清线路", "m3u8").compose(RetrofitUtil.<List<VideoSource>>applySchedulers()));
        assertEquals(String.valueOf(sources), 1, ((List<?>) sources).size());
    }

    @Test
    public void serverErrorCodeReachesTheCallerAsAnError() throws Exception {
        // Id 999 gets an error code; its message arrives as the ApiException's text.
        Object apiError = await(RetrofitUtil.getService().getMovieDetail(999, "", "", "index").compose(RetrofitUtil.<MovieDetail>applySchedulers()));
        assertTrue(String.valueOf(apiError), apiError instanceof RetrofitUtil.ApiException);
        assertEquals("未找到该影片", ((RetrofitUtil.ApiException) apiError).getMessage());

        Object doubanError = await(RetrofitUtil.getService().doubaninfo("0").compose(RetrofitUtil.<JSONObject>applySchedulers()));
        assertTrue(String.valueOf(doubanError), doubanError instanceof RetrofitUtil.ApiException);
    }
}
