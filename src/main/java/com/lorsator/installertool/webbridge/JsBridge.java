/*
 * Exposes methods to a WebView page's JavaScript through @JavascriptInterface. The page can read
 * the current and last user as JSON and the app language, log, show toasts, refresh the stored
 * token, and start, finish or set the result of activities. Extras travel as a JSON object of
 * string pairs that putExtrasFromJson copies into each Intent. Calls that need an Activity or a
 * WebActivity check the context's type and do nothing when it does not match.
 */
package com.lorsator.installertool.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.util.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class JsBridge {

    /**
     * Its type decides which calls take effect: setActivityResult, startActivityForResult and
     * finish need an Activity, and goBack needs a WebActivity.
     */
    private Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getRootUser() {
        return GsonHelper.toJson(BaseApplication.getCurrentUser());
    }

    @JavascriptInterface
    public String getUser() {
        return GsonHelper.toJson(BaseApplication.getLastUser());
    }

    @JavascriptInterface
    public void log(String msg) {
        Log.e("installertool",msg);
    }

    @JavascriptInterface
    public void makeToast(String msg) {
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void refreshToken(String token, String openId) {
        // Without a current user the call does nothing; otherwise the token and openId are set and
        // the same user object is passed back through replaceCurrentUser.
        if (BaseApplication.getCurrentUser() != null) {
            BaseApplication.getCurrentUser().setAccess_token(token);
            BaseApplication.getCurrentUser().setOpenId(openId);
            BaseApplication.replaceCurrentUser(BaseApplication.getCurrentUser());
        }
    }


    @JavascriptInterface
    public void setActivityResult(String extras, int resultCode) {
        if (context instanceof Activity) {
            Intent intent = new Intent();
            putExtrasFromJson(extras, intent);
            ((Activity) context).setResult(resultCode, intent);
        }
    }

    @JavascriptInterface
    public void startActivity(String action, String extras) {
        Intent intent = new Intent();
        intent.setAction(action);
        putExtrasFromJson(extras, intent);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void startActivityForResult(String action, String extras, int requestCode) {
        if (context instanceof Activity) {
            Intent intent = new Intent();
            intent.setAction(action);
            putExtrasFromJson(extras, intent);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @JavascriptInterface
    public void goBack() {
        if (context instanceof WebActivity) {
            ((WebActivity) context).scheduleBack();
        }
    }

    /**
     * Overload for pages that pass only an action; it forwards null extras, so the Intent has
     * none.
     */
    @JavascriptInterface
    public void startActivity(String action) {
        startActivity(action, null);
    }

    @JavascriptInterface
    public void finish() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public String getLanguage() {
        return BaseApplication.getLanguage();
    }

    @JavascriptInterface
    public void restartLoginActivity(String extras) {
        // Current users are cleared first; NEW_TASK with CLEAR_TASK drops the existing task, and
        // NEW_TASK also allows the launch from a context that is not an Activity.
        BaseApplication.setCurrentUsers(null);
        Intent intent = new Intent(context, LoginActivity.class);
        putExtrasFromJson(extras, intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // Copies the key/value pairs of a JSON object string into the intent's extras
    private void putExtrasFromJson(String extras, Intent intent) {
        // Null extras add nothing. Otherwise, for example, {"id":"7","mode":"edit"} becomes two
        // String extras, "id"="7" and "mode"="edit".
        if (extras != null) {
            HashMap<String, String> map = (HashMap<String, String>) GsonHelper.fromJsonType(extras, new TypeToken<HashMap<String, String>>() {}.getType());
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
        }
    }

}
