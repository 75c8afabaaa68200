package com.lorsator.installertool.net;

import java.lang.reflect.Type;

/**
 * Callback of every cloud request. A subclass names the type its reply is parsed into by overriding one of
 * getEntityType, getType, getEntityClass or getResponseType; the requester uses the first that is not null.
 * Every hook is called on the main thread.
 */
public abstract class DefaultResponseCallback<T> {

    public abstract void onSuccess(T result);

    public Type getEntityType() {
        return null;
    }

    public Type getType() {
        return null;
    }

    public Class getEntityClass() {
        return null;
    }

    public Type getResponseType() {
        return null;
    }

    public void onStart(String url) {
    }

    /** The server answered with an HTTP error status. */
    public void onError(String message, int code) {
    }

    /** No answer, or one that could not be read. */
    public void onException(String message, Exception e) {
    }

    /**
     * Called after onError or a connection failure; a reply that fails to parse goes only to
     * onException.
     */
    public void onFailure(String message) {
    }

    /**
     * Runs last on every path, after onSuccess too.
     */
    public void onFinish(String message) {
    }

    /**
     * Order matters: the first non-null hook wins. When all four return null, the reply reaches
     * onSuccess as raw text.
     */
    Type responseType() {
        if (getEntityType() != null) {
            return getEntityType();
        }
        if (getType() != null) {
            return getType();
        }
        if (getEntityClass() != null) {
            return getEntityClass();
        }
        return getResponseType();
    }
}
