package com.lorsator.installertool.net;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * The request facade: form posts of a parameter map, and multipart uploads, whose JSON reply is handed to the
 * callback. The forms that take a Context or an Activity drop the reply when that screen has gone.
 */
public interface Requester {

    /**
     * Returns whatever RequesterHolder holds, so it is null until setInstance has been called.
     */
    static Requester getInstance() {
        return RequesterHolder.getInstance();
    }

    /**
     * A form POST, like every call of this interface.
     */
    void request(String url, Map<String, ?> params, DefaultResponseCallback<?> callback);

    void request(Context context, String url, Map<String, ?> params, DefaultResponseCallback<?> callback);

    void requestWithActivity(Activity activity, String url, Map<String, ?> params, DefaultResponseCallback<?> callback);

    void post(String url, Map<String, ?> params, DefaultResponseCallback<?> callback);

    void post(Context context, String url, Map<String, ?> params, DefaultResponseCallback<?> callback);

    /**
     * Same as post without a context: the reply is always delivered.
     */
    void postNoActivity(String url, Map<String, ?> params, DefaultResponseCallback<?> callback);

    /** Multipart upload: File values, and String values that name an existing file, go as file parts. */
    void upload(String url, Map<String, ?> params, DefaultResponseCallback<?> callback);
}
