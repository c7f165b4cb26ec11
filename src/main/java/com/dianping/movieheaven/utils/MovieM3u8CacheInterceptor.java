package com.dianping.movieheaven.utils;

import java.io.IOException;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends four known playlist paths through the local proxy on port 8906, passing the full original
 * URL as the encoded path parameter. Requests whose URL contains baidupcs.com get an extra header.
 */
public class MovieM3u8CacheInterceptor implements Interceptor {

    private static final String TAG = "MovieM3u8CacheIntercept";
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return true;
                }
            }).build();

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        String url = request.url().toString();

        String path = request.url().url().getPath();

        Response proceed;

        // Matching uses only the URL path, so the query string does not affect it.
        if (path.endsWith("PlayMagnetLink.m3u8")
                || path.endsWith("MoviePlay.m3u8")
                || path.endsWith("VodPlay.m3u8")
                || path.endsWith("MoviePlayV2.m3u8")) {
            // The new request copies only the headers, so it is always sent as a GET without the
            // original body.
            Request.Builder newBuilder = new Request.Builder()
                    .headers(request.headers())
                    .url("http://" + LocalProxyServer.getLocalIpAddress() + ":8906/MoviePlay?path=" + URLEncoder.encode(url));

            proceed = chain.proceed(newBuilder.build());

        } else if (url.contains("baidupcs.com")) {
            Request.Builder newBuilder = request.newBuilder()
                    .addHeader("X-Requested-With", "ShockwaveFlash/17.0.0.134");

            proceed = chain.proceed(newBuilder.build());
        } else {
            proceed = chain.proceed(request);
        }

        return proceed;
    }
}
