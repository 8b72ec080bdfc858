/*
 * Logs OkHttp calls for debugging: when EnvUtil.env is TEST, both handlers record the call as an
 * HTTP LogData in LogManager. The record holds the request text plus either the failure message or
 * the status code, the response body unless the call is marked as streaming, and the request body
 * given to the constructor. Subclasses override the handlers and call super first, then read the
 * response themselves. Outside TEST neither handler does anything.
 */
package com.elsalix.babymo.app.android.module.base;

import android.text.TextUtils;

import com.lib.data.LogData;
import com.lib.data.LogManager;
import com.lib.util.EnvUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class BaseCallback implements Callback {

    private String requestBody;
    /**
     * When true, onResponse leaves the body unread, so a streamed response is not pulled into
     * memory just for logging.
     */
    public boolean stream = false;

    public BaseCallback() {

    }

    public BaseCallback(String requestBody) {
        this.requestBody = requestBody;
    }

    public BaseCallback(boolean stream) {
        this.stream = stream;
    }

    public BaseCallback(boolean stream, String requestBody) {
        this.stream = stream;
        this.requestBody = requestBody;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (EnvUtil.env == EnvUtil.ENV.TEST) {
            String requestString = call.request().toString();
            LogData logData = new LogData(LogManager.TYPE.HTTP.type, requestString);
            logData.setTag1(e.getMessage());
            LogManager.insert(logData);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (EnvUtil.env == EnvUtil.ENV.TEST) {
            String requestString = call.request().toString();
            LogData logData = new LogData(LogManager.TYPE.HTTP.type, requestString);
            logData.setTag1(String.valueOf(response.code()));

            if (!stream) {
                ResponseBody responseBody = response.body();
                BufferedSource source = responseBody.source();
                // Asking for Long.MAX_VALUE bytes makes okio buffer the body up to its end;
                // reading a clone leaves those bytes in place for the subclass's own
                // response.body().string().
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                String responseBodyString = buffer.clone().readString(Charset.forName("UTF-8"));
                logData.setTag2(responseBodyString);
            }

            // Calls built with the no-argument or stream-only constructor have no request body, so
            // Tag3 stays unset for them.
            if (!TextUtils.isEmpty(requestBody)) {
                logData.setTag3(requestBody);
            }

            LogManager.insert(logData);
        }
    }
}
