/*
 * Serves every request whose path contains "/douban" without touching the network. Its query
 * parameters go to JSUtil as JSON, and the returned string is wrapped in a synthetic HTTP
 * response. Any other request is passed down the OkHttp chain unchanged.
 */
package com.selnedor.xiaokanba.retrofit;

import com.alibaba.fastjson.JSON;
import com.dianping.movieheaven.utils.JSUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RetrofitInterceptor implements Interceptor {

    private static final String TAG = RetrofitInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        //拦截豆瓣数据请求，采用js进行查询
        Response response;
        Request request = chain.request();
        // Uses the encoded path, so a request for "douban/search" under the base URL shows up here
        // as "/newmovie/douban/search".
        String path = request.url().encodedPath();
        if (path.contains("/douban")) {
            try {
                // Each name maps to its first value only, so a repeated parameter keeps one entry
                // in the map.
                Set<String> paramsNames = request.url().queryParameterNames();
                Map<String, String> params = new HashMap<>();
                if (paramsNames != null) {
                    for (String name : paramsNames) {
                        params.put(name, request.url().queryParameter(name));
                    }
                }
                // The "/newmovie" prefix is removed, so "/newmovie/douban/search?key=x" becomes a
                // query on "/douban/search" with the string {"key":"x"}.
                String result = JSUtil.query(path.replace("/newmovie", ""), JSON.toJSONString(params));
                // 在intercept方法内对response进行处理然后组合成新的response返回
                response = new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(200)
                        .message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), result)).build();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed local query turns into a 400 with an empty body instead of an
                // exception, so the failure surfaces later when the body is converted.
                response = new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(400)
                        .message("Bad Request")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "")).build();
            }
        } else {
            // This interceptor does not call proceed for "/douban" paths, so only the other paths
            // reach the interceptors added after it.
            response = chain.proceed(request);
        }
        return response;
    }
}
