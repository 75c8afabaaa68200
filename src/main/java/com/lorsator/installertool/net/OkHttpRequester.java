/*
 * Implements Requester with one OkHttp client. Every entry point, request and post alike, sends an
 * HTTP POST to the URL after HostSetting.rewrite, with either a URL-encoded form or a multipart
 * body. The reply is read and parsed on OkHttp's worker thread. The callback hooks are then posted
 * to the main looper in a fixed order, and they are skipped when the given Activity is finishing.
 */
package com.lorsator.installertool.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Requester over OkHttp: the JSON body is parsed with Gson into the callback's type, on the main thread. */
public class OkHttpRequester implements Requester {
    /**
     * Shared by every call so connections are reused; a connect over 15 s or a read stalling over
     * 30 s ends in the onFailure path below.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Carries each group of callback hooks to the main thread, in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Parses a successful body into the type from callback.responseType().
     */
    private final Gson gson = new Gson();

    @Override
    public void request(String url, Map<String, ?> params, DefaultResponseCallback<?> callback) {
        // No context is passed, so this reply is never dropped; request and post build the same
        // POST form.
        send(null, url, form(params), callback);
    }

    @Override
    public void request(Context context, String url, Map<String, ?> params, DefaultResponseCallback<?> callback) {
        send(context, url, form(params), callback);
    }

    @Override
    public void requestWithActivity(Activity activity, String url, Map<String, ?> params, DefaultResponseCallback<?> callback) {
        send(activity, url, form(params), callback);
    }

    @Override
    public void post(String url, Map<String, ?> params, DefaultResponseCallback<?> callback) {
        send(null, url, form(params), callback);
    }

    @Override
    public void post(Context context, String url, Map<String, ?> params, DefaultResponseCallback<?> callback) {
        send(context, url, form(params), callback);
    }

    @Override
    public void postNoActivity(String url, Map<String, ?> params, DefaultResponseCallback<?> callback) {
        send(null, url, form(params), callback);
    }

    @Override
    public void upload(String url, Map<String, ?> params, DefaultResponseCallback<?> callback) {
        // The FORM type makes this a multipart/form-data body.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                // A String counts as a file only if it names an existing regular file when the
                // call is made: "/sdcard/a.jpg" goes as a file part named a.jpg, while "abc" goes
                // as text.
                File file = value instanceof File ? (File) value
                        : value instanceof String && new File((String) value).isFile() ? new File((String) value) : null;
                if (file != null) {
                    body.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else if (value != null) {
                    // Null values are left out, as in form.
                    body.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
        }
        send(null, url, body.build(), callback);
    }

    /**
     * Builds a URL-encoded body: a null map gives an empty form, null values are left out, and
     * other values go as String.valueOf, so 5 is sent as "5".
     */
    private static RequestBody form(Map<String, ?> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return body.build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void send(Context context, String url, RequestBody body, DefaultResponseCallback callback) {
        // Runs directly on the caller's thread, before the request is queued, not through the main
        // handler.
        callback.onStart(url);
        // Always a POST, even for the request methods.
        Request request = new Request.Builder().url(HostSetting.rewrite(url)).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure or timeout: onException, onFailure and then onFinish, each given
                // the exception message.
                deliver(context, () -> {
                    callback.onException(e.getMessage(), e);
                    callback.onFailure(e.getMessage());
                    callback.onFinish(e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response; the body is read fully into text first,
                // so the posted lambdas use no open stream.
                try (Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    // Non-2xx status: a 500 with body "x" gives onError("x", 500), then
                    // onFailure("x") and onFinish("x").
                    if (!r.isSuccessful()) {
                        deliver(context, () -> {
                            callback.onError(text, r.code());
                            callback.onFailure(text);
                            callback.onFinish(text);
                        });
                        return;
                    }
                    // With no type from the callback, onSuccess gets the raw body String;
                    // otherwise Gson parses it here, off the main thread.
                    Type type = callback.responseType();
                    Object result = type == null ? text : gson.fromJson(text, type);
                    deliver(context, () -> {
                        // The success path calls only onSuccess and then onFinish with the body
                        // text; onFailure is not called.
                        callback.onSuccess(result);
                        callback.onFinish(text);
                    });
                } catch (Exception e) {
                    // A body that cannot be read or parsed ends in onException and onFinish,
                    // without onFailure.
                    deliver(context, () -> {
                        callback.onException(e.getMessage(), e);
                        callback.onFinish(e.getMessage());
                    });
                }
            }
        });
    }

    /**
     * Posts the hooks as one Runnable, so they run together and in order.
     */
    private void deliver(Context context, Runnable runnable) {
        mainHandler.post(() -> {
            // Only an Activity context can cancel delivery, checked when the post runs; a null or
            // other context always delivers. A dropped delivery skips onFinish too.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            runnable.run();
        });
    }
}
