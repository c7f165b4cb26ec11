/*
 * Builds the app's single Retrofit client and the helpers that unwrap API responses. init wires
 * OkHttp with three interceptors in order: the local "/douban" responder, a logger, and one that
 * rewrites the host and adds fixed headers. getService lazily creates the ApiService from the
 * Retrofit instance that init stores. For that reason init must have run before getService.
 * applySchedulers runs calls on the io scheduler and delivers on the main thread. It then turns
 * each BaseModel into its body, or into an ApiException when the code is not 0.
 */
package com.selnedor.xiaokanba.retrofit;

import android.content.Context;
import android.os.Build;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.model.BaseModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvolor.retrofit.CacheCallAdapterFactory;
import com.dalvolor.retrofit.CacheOperateImpl;
import com.dalvolor.retrofit.HttpLoggingInterceptor;
import com.ta.utdid2.device.UTDevice;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RetrofitUtil {

    /**
     * Compared with DEFAULT_HOST on every request; changing it redirects requests by rewriting
     * their URL prefix.
     */
    public static String HOST = "http://api.host.example/newmovie/";
    public static String HOST_DEBUG = "http://api.host.example/newmovie/";

    public static Retrofit retrofit;

    private static ApiService service;

    private static final String DEFAULT_HOST = "http://api.host.example/newmovie/";

    private static final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

    /**
     * Guards init so the client is built only once; later calls do nothing.
     */
    private static boolean isInit = false;

    static String versionName = null;

    public static void init(final Context context) {
        if (!isInit) {
            //=======gson日期格式====
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyy-MM-dd HH:mm:ss")
                    .create();

            //=======log========
            HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
            // Level NONE means the logging interceptor in the chain writes nothing.
            interceptor.setLevel(level);

            //=====okhttp========
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RetrofitInterceptor())
                    .addInterceptor(interceptor)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // 当前域名与默认域名不同时替换请求地址
                            if (!DEFAULT_HOST.equals(HOST)) {
                                request = request.newBuilder()
                                        .url(request.url().toString().replace(DEFAULT_HOST, HOST))
                                        .build();
                            }

                            HttpUrl url = request.url();
                            // 添加请求头
                            Request.Builder build = request.newBuilder()
                                    .url(url)
                                    .addHeader("showAll", "true")
                                    .addHeader("userId", UTDevice.getUtdid(MyApplication.app()))
                                    .addHeader("platform", "android")
                                    .addHeader("appVersion", "7.0.2")
                                    .addHeader("platVersion", Build.VERSION.RELEASE)
                                    .addHeader("baiduCookieStoreClient", String.valueOf(PreferenceManager.getInstance().getBooleanValue("baiduCookieStoreClient", false)))
                                    .addHeader("package", "com.selnedor.movieheaven");
                            request = build.build();

                            return chain.proceed(request);
                        }
                    })
                    .build();
            // retrofit
            // The base URL is read once at build time; a later change to HOST only takes effect
            // through the rewrite interceptor above.
            retrofit = new Retrofit.Builder()
                    .baseUrl(HOST)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(CacheCallAdapterFactory.create(CacheOperateImpl.createInstance(context.getApplicationContext())))
                    .client(client)
                    .build();
            isInit = true;
        }
    }

    /**
     * Creates the service on first use from the retrofit field, which only init assigns.
     */
    public static ApiService getService() {
        if (service == null) {
            service = retrofit.create(ApiService.class);
        }
        return service;
    }

    public static <T> Observable.Transformer<BaseModel<T>, T> applySchedulers() {
        return new Observable.Transformer<BaseModel<T>, T>() {
            @Override
            public Observable<T> call(Observable<BaseModel<T>> resultObservable) {
                // Subscription happens on the io scheduler and results are observed on the main
                // thread, so the flatMap and any later operators run on the main thread.
                return resultObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<BaseModel<T>, Observable<T>>() {
                            @Override
                            public Observable<T> call(final BaseModel<T> result) {
                                return flatResponse(result);
                            }
                        });
            }
        };
    }

    private static <T> Observable<T> flatResponse(final BaseModel<T> result) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // Code 0 means success and emits the body. Any other code becomes an ApiException
                // carrying that code and the server message. Nothing is emitted once the
                // subscriber has unsubscribed.
                if (result.getCode() == 0) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(result.getBody());
                    }
                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new ApiException(result.getCode(), result.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Carries the non-zero code from a BaseModel along with its message.
     */
    public static class ApiException extends Exception {
        int code;

        public ApiException(int code, String detailMsg) {
            super(detailMsg);
            this.code = code;
        }

        @Override
        public String toString() {
            // Code 5 with message "bad" prints as "code5message" followed by the class name, ":
            // bad".
            return "code" + code + "message" + super.toString();
        }
    }
}
