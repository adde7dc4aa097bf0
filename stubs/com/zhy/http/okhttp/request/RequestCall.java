// Stand-in for the com.zhy okhttputils library: one built request, run through the OkHttp client
// of OkHttpUtils when executed.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private volatile Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Runs the request on the calling thread. */
    public Response execute() throws IOException {
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        return call.execute();
    }

    /** Cancels the underlying call if it was made. */
    public void cancel() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }
}
