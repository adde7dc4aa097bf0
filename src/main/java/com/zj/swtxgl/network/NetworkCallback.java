/*
 * Receives the outcome of ZjswHttp's asynchronous requests: the raw body on success, an error text
 * otherwise.
 */
package com.zj.swtxgl.network;

public interface NetworkCallback {
    //请求成功
    void onSuccess(String result);

    //请求失败
    void onError(String error);
}
