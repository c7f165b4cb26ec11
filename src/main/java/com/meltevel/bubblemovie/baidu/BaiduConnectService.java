/*
 * Sends one HTTP request carrying the stored cookie and returns the response body when the status
 * is 200. Any other status is turned into a BaiduException, using the error_code and error_msg
 * fields of a JSON body. Every overload passes through to the four-argument execute. Non-null
 * params make a form POST and null params make a GET.
 */
package com.meltevel.bubblemovie.baidu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvolor.utils.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class BaiduConnectService {

    /**
     * Sent as the Cookie header on every request; updateCookie swaps it for all later calls on
     * this instance.
     */
    private String cookie;
    private String baiduUser;

    public BaiduConnectService(String baiduUser, String cookie) {
        this.cookie = cookie;
        this.baiduUser = baiduUser;
    }

    public void updateCookie(String cookie) {
        this.cookie = cookie;
    }

    public String execute(String url) throws IOException {
        return execute(url, null, null);
    }

    public String execute(String url, HashMap<String, String> headers) throws IOException {
        return execute(url, null, headers);
    }

    public String execute(String url, List<NameValuePair> params) throws IOException {
        return execute(url, params, null);
    }

    public String execute(String url, List<NameValuePair> params, HashMap<String, String> headers) throws IOException {
        // A new client is made for each call, with 5000 ms connect and read timeouts, and shut
        // down once the body has been read.
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.connection.timeout", 5000);
        httpClient.getParams().setParameter("http.socket.timeout", 5000);
        StringBuilder logInfo  = new StringBuilder();
        HttpRequestBase base;
        // Only null selects GET; an empty list still sends a POST with an empty form.
        if (params != null) {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            base = httpPost;
            logInfo.append("POST ").append(url).append("\t");
            for (NameValuePair nv : params) {
                logInfo.append(nv.getName()).append(": ").append(nv.getValue()).append("\t");
            }
        } else {
            base = new HttpGet(url);
            logInfo.append("GET ").append(url).append("\t");
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                base.addHeader(key, headers.get(key));
            }
        }
        // addHeader appends, so a Cookie entry in the caller's headers is sent alongside this one
        // rather than replaced.
        base.addHeader("Cookie", cookie);
        HttpContext localContext = new BasicHttpContext();
        HttpResponse response = httpClient.execute(base, localContext);
        int code = response.getStatusLine().getStatusCode();
        String respnseStr = EntityUtils.toString(response.getEntity());
        httpClient.getConnectionManager().shutdown();
        logInfo.append("response\t").append("code:").append(code).append("\t");
        // Only the first 500 characters of the body go into the log line.
        logInfo.append(respnseStr.length() > 500 ? respnseStr.substring(0,500) : respnseStr).append("\t");
        // These defaults remain if the body parses to null, giving BaiduException(-1, "").
        int errorCode = -1;
        String errorMsg = "";
        if (code == 200) {
            return respnseStr;
        }
        // The 31045 "need login" exception thrown inside the try passes the catch-all below unchanged.
        try {
            JSONObject object = JSON.parseObject(respnseStr);
            if (object != null) {
                // getIntValue yields 0 when the key is absent, so a JSON body without error_code
                // reports code 0.
                if (object.getIntValue("error_code") == 31045) {
                    Log.d(logInfo.toString());
                    throw new BaiduException(403, "need login");
                } else {
                    errorCode = object.getIntValue("error_code");
                    errorMsg = object.getString("error_msg");
                }
            }
        } catch (BaiduException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = "未知数据格式";
            Log.d(respnseStr);
        }
        Log.d(logInfo.toString());
        // Every non-200 response ends here or in the 403 exception above; no error status returns
        // normally.
        throw new BaiduException(errorCode, errorMsg);
    }
}
