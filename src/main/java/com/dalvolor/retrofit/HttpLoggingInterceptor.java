package com.dalvolor.retrofit;

import com.dalvolor.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request line and its answer's code; at NONE it only passes the call on.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC
    }

    /**
     * Volatile so a level set on one thread is seen by calls running on OkHttp's threads.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d("http", "--> " + request.method() + " " + request.url());
        // A failed call throws here, so then only the "-->" line is logged.
        Response response = chain.proceed(request);
        Log.d("http", "<-- " + response.code() + " " + request.url());
        return response;
    }
}
