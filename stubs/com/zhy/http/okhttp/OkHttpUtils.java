// Stand-in for the com.zhy okhttputils library: entry point of the get/post builders, handing
// every call on to one OkHttp 3 client that a run can replace with initClient.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient sClient;

    /** Replaces the client used for all later calls. */
    public static synchronized void initClient(OkHttpClient client) {
        sClient = client;
    }

    /** The client set by initClient, or a default one when none was set. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
