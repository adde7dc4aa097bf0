/*
 * Static helpers around OkHttpUtils for GET and form POST. The asynchronous GET variants build a
 * RequestCall and pass it to request, which runs it through TztExecutor.executeOnNetworkIO. It
 * then parses the JSON body for "status" and "msg" and reports to the NetworkCallback through
 * runOnUiThread. The synchronous get(url) and post block the caller and return the raw body, or
 * null on failure.
 */
package com.zj.swtxgl.network;

import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ZjswHttp {

  /**
   * Both keys are required in every asynchronous response; if either is missing, a JSONException
   * is raised and the callback receives its message.
   */
  private static final String STATUS = "status";
  private static final String MSG = "msg";



  /**
   * 方法描述：get
   * @param url 接口地址
   * @param paramsMap 请求的参数map
   * @param networkCallback 结果回调
   */
  public static void get(String url,Map<String,String> paramsMap, final NetworkCallback networkCallback) {
    GetBuilder builder = OkHttpUtils.get();
    builder.url(url);
    // A null or empty map sends the bare URL with no query parameters.
    if(paramsMap != null && paramsMap.size() > 0){
      for(Map.Entry<String,String> entry:paramsMap.entrySet()){
        builder.addParams(entry.getKey(),entry.getValue());
      }
    }
    RequestCall requestCall = builder.build();
    request(requestCall, networkCallback);
  }

  public static void get(String url, final NetworkCallback networkCallback) {
    GetBuilder builder = OkHttpUtils.get();
    builder.url(url);
    RequestCall requestCall = builder.build();
    request(requestCall, networkCallback);
  }

  /**
   * Blocks the calling thread; returns null when the status is not 2xx or an IOException occurs.
   */
  public static String get(String url){
    String result = null;
    GetBuilder builder = OkHttpUtils.get().url(url);
    try (Response response = builder.build().execute()) {
      if(response.isSuccessful()){
        result = response.body().string();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Starts the request and also returns the call, so the caller keeps a handle to it.
   */
  public static RequestCall getRequestCall(String url,  NetworkCallback networkCallback) {
    RequestCall requestCall = OkHttpUtils.get().url(url).build();
    request(requestCall, networkCallback);
    return requestCall;
  }


  /**
   * Blocking form POST; any exception is logged and yields null, as does a non-2xx status.
   */
  public static String post(Map<String,String> parmas, String test_url){
    String results = null;
    PostFormBuilder builder = OkHttpUtils.post();
    builder.url(test_url);
    builder.params(parmas);
    try (Response response  = builder.build().execute()) {
      if(response.isSuccessful()){
        results = response.body().string();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("VIEWKAHTTP",e.getMessage());
    }
    return results;
  }

  private static void request(final RequestCall requestCall, final NetworkCallback networkCallback) {
    TztExecutor.get().executeOnNetworkIO(
            () -> {
              //请求
              try (Response response = requestCall.execute()) {
                if(response.isSuccessful()){
                  //获取返回数据
                  String result  = response.body().string();
                  // An empty body is reported as an error rather than being parsed.
                  if(!TextUtils.isEmpty(result)){
                    //解析数据
                    JSONObject jsonObject = new JSONObject(result);
                    // For {"status":false,"msg":"x"}, onError receives the prefix followed by x.
                    // When status is true, onSuccess receives the whole raw string, not the parsed
                    // object.
                    String msg = jsonObject.getString(MSG);
                    boolean status = jsonObject.getBoolean(STATUS);
                    //回调
                    TztExecutor.get().runOnUiThread(() -> {
                      if(status){
                        networkCallback.onSuccess(result);
                      }else {
                        networkCallback.onError("错误信息: "+ msg);
                      }
                    });
                  }else {
                    TztExecutor.get().runOnUiThread(() -> networkCallback.onError("服务器返回为空"));
                  }
                }else {
                  TztExecutor.get().runOnUiThread(() -> networkCallback.onError("服务器错误: "+ response.code()+"--"+response.message()));
                }
              } catch (IOException | JSONException e) {
                e.printStackTrace();
                // The exception message may be null, and that null is passed to onError.
                TztExecutor.get().runOnUiThread(() -> networkCallback.onError(e.getMessage()));
              }
            }
    );
  }

}
