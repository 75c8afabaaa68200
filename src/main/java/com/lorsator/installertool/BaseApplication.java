/*
 * Holds process-wide state in static fields: the server URL, offline flag, device id and SN, a
 * user-info map, an extras map, the UI language and a stack of signed-in users. Getters fill in
 * defaults, so the device id and SN are never null and the user-info map always carries its eight
 * fixed keys. Language and the current user are mirrored to preferences under "language" and
 * "user". onCreate stores the instance that the static context getters read, then installs the
 * crash handler, logging, HTTP requester, image loader and skin manager, and records the screen
 * density.
 */
package com.lorsator.installertool;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

import com.lorsator.installertool.net.OkHttpRequester;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.skin.ExternalSkinLoader;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.ImageLoaderHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.support.app.SkinAppCompatViewInflater;

public class BaseApplication extends Application {
    private static BaseApplication instance;    //全局持有packageContext
    private static boolean offlineMode = false;
    private static String serverUrl = "";
    /**
     * setExtras replaces this map with the caller's map; getExtras seeds "time" and "flag" only
     * when the map is empty.
     */
    private static Map<String, Object> extras = new HashMap<>();
    private static Map<String, Object> userInfo = new HashMap<>();
    private static String deviceId = "000000000000";
    private static String deviceSn = "";
    private static boolean enabled = true;

    /**
     * Used as a stack: index 0 is the current user and the last element is the most recently
     * pushed one.
     */
    private static final List<FullUser> fullUsers = new ArrayList<>();
    private static String language = null;
    /**
     * Holds this value only until onCreate overwrites it with the configuration's densityDpi.
     */
    public static int screenDensity = 480;

    public static void putUserInfo(String key, String value) {
        // A null key is dropped silently. A null value is stored, but getUserInfo later replaces
        // it with the default if the key is one of its eight.
        if (key == null)
            return;
        userInfo.put(key, value);
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Depends on onCreate having run, because instance is null before then.
        return instance.getApplicationContext();
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static Map<String, Object> getExtras() {
        // A non-empty map stored through setExtras is returned as is, with no defaults added.
        if (extras == null || extras.isEmpty()) {
            extras.put("time", "");
            extras.put("flag", "false");
        }
        return extras;
    }

    public static String getCurrentDeviceId() {
        if (deviceId == null)
            deviceId = "000000000000";
        return deviceId;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getDeviceSn() {
        if (deviceSn == null)
            deviceSn = "";
        return deviceSn;
    }

    /**
     * Cached after the first read: the stored preference wins, and the device locale code is used
     * when that preference is empty.
     */
    public static synchronized String getLanguage() {
        if (language == null) {
            language = PreferenceUtils.getPreference("language");
            if (TextUtils.isEmpty(language)) {
                language = InstallerUtils.getLocaleCode(BaseApplication.getInstance());
            }
        }
        return language;
    }

    /******
     *  Model:String
     *  UserPermissions:String
     *  UserName:String
     *  SystemId:String
     *  UserId:String
     *  StorageId:String
     *  OnlineFlag:String
     *  InstallerId:String
     */
    public static Map<String, Object> getUserInfo() {
        // For example, a map holding only "UserName"→"x" is not empty, so this block is skipped,
        // and the null checks below add the other seven keys, with "UserPermissions" set to "0".
        if (userInfo == null || userInfo.isEmpty()) {
            userInfo.put("Model", "");
            userInfo.put("UserPermissions", "0");
            userInfo.put("UserName", "");
            userInfo.put("SystemId", "");
            userInfo.put("UserId", "");
            userInfo.put("StorageId", "");
            userInfo.put("OnlineFlag", "");
            userInfo.put("InstallerId", "");
        }
        if (userInfo.get("Model") == null) {
            userInfo.put("Model", "");
        }
        if (userInfo.get("UserPermissions") == null) {
            userInfo.put("UserPermissions", "0");
        }
        if (userInfo.get("UserName") == null) {
            userInfo.put("UserName", "");
        }
        if (userInfo.get("SystemId") == null) {
            userInfo.put("SystemId", "");
        }
        if (userInfo.get("UserId") == null) {
            userInfo.put("UserId", "");
        }
        if (userInfo.get("StorageId") == null) {
            userInfo.put("StorageId", "");
        }
        if (userInfo.get("OnlineFlag") == null) {
            userInfo.put("OnlineFlag", "");
        }
        if (userInfo.get("InstallerId") == null) {
            userInfo.put("InstallerId", "");
        }

        return userInfo;
    }

    /**
     * Returns the first user pushed, not the latest. Returns null when no one is signed in.
     */
    public static synchronized FullUser getCurrentUser() {
        List<FullUser> users = fullUsers;
        if (users.size() > 0) {
            return users.get(0);
        }
        return null;
    }

    public static String getUserInfoValue(String key) {
        // A missing key gives "", and other values go through String.valueOf, so Integer 3 becomes
        // "3". Each getUserInfo call also re-fills any missing defaults.
        return getUserInfo().get(key) != null ? String.valueOf(getUserInfo().get(key)) : "";
    }

    public static synchronized FullUser getLastUser() {
        List<FullUser> users = fullUsers;
        if (users.size() == 0)
            return null;
        // After setCurrentUsers(A) and pushUser(B), getCurrentUser is A, getLastUser is B and the
        // count is 2. popUser then leaves only A.
        return users.get(users.size() - 1);
    }

    public static int getUserCount(){
        return fullUsers.size();
    }

    public static synchronized void popUser() {
        List<FullUser> users = fullUsers;
        // Does nothing on an empty stack, and it can also remove the current user when only one is
        // left.
        if (users.size() > 0)
            users.remove(users.size() - 1);
    }

    public static synchronized void pushUser(FullUser fullUser) {
        fullUsers.add(fullUser);
    }

    public static void setServerUrl(String serverUrl) {
        // A null URL is stored as "".
        BaseApplication.serverUrl = serverUrl == null ? "" : serverUrl;
    }

    public static void setOfflineMode(boolean offlineMode) {
        BaseApplication.offlineMode = offlineMode;
    }

    /** Same as {@link #setCurrentUsers}: null clears the signed-in users. */
    public static void setUser(FullUser user) {
        setCurrentUsers(user);
    }

    /** The storage device's id (reply field "eid") is kept as the device id. */
    public static void setEid(String eid) {
        setDeviceId(eid);
    }

    /** Same as {@link #putUserInfo} (keys such as "OnlineFlag", "UserPermissions"). */
    public static void saveSetting(String key, String value) {
        putUserInfo(key, value);
    }

    /** Same as {@link #putUserInfo}. */
    public static void putSetting(String key, String value) {
        putUserInfo(key, value);
    }

    /** Same as {@link #getUserInfoValue}. */
    public static String getSetting(String key) {
        return getUserInfoValue(key);
    }

    /** The storage system is named by its device id (no other name is kept). */
    public static String getSystemName() {
        return getCurrentDeviceId();
    }

    /** Marks that the app talks to a device on its local Wi-Fi; nothing reads the mark, so none is kept. */
    public static void setLocalConnection(boolean localConnection) {
    }

    public static void setExtras(Map<String, Object> extras) {
        // An empty map is ignored; otherwise the old map is cleared (unless it is the same map) and
        // the caller's map is stored by reference, so later edits by the caller show through.
        if (!extras.isEmpty()) {
            if (BaseApplication.extras != extras)
                BaseApplication.extras.clear();
            BaseApplication.extras = extras;
        }
    }

    public static void setDeviceId(String deviceId) {
        // A null id keeps the previous one, so getCurrentDeviceId's fallback only applies to the
        // initial value.
        if (deviceId != null)
            BaseApplication.deviceId = deviceId;
    }

    public static void setDeviceSn(String deviceSn) {
        // An empty SN keeps the previous value. The argument must not be null, since isEmpty is
        // called on it.
        if (!deviceSn.isEmpty())
            BaseApplication.deviceSn = deviceSn;
    }

    public static synchronized void setLanguage(String language) {
        // Passing null caches null, so the next getLanguage reads the preference and falls back to
        // the locale again.
        BaseApplication.language = language;
        PreferenceUtils.putPreference("language", language);
    }

    public static synchronized void setCurrentUsers(FullUser user) {
        // Clearing first leaves exactly one user after a non-null call. A null user leaves the
        // stack empty and stores "" under "user".
        fullUsers.clear();
        if (user == null)
            PreferenceUtils.putPreference("user", "");
        else {
            PreferenceUtils.putPreference("user", GsonHelper.toJson(user));
            pushUser(user);
        }
    }
    public static synchronized void replaceCurrentUser(FullUser user) {
        // A null user only blanks the stored preference and leaves the stack unchanged.
        if (user == null)
            PreferenceUtils.putPreference("user", "");
        else {
            PreferenceUtils.putPreference("user", GsonHelper.toJson(user));
            List<FullUser> users = fullUsers;
            // Needs at least one user: remove(0) throws IndexOutOfBoundsException on an empty
            // stack. Users above index 0 are kept.
            users.remove(0);
            users.add(0, user);
        }
    }

    public void exitApp() {
        //杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        System.gc();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because getContext, getLanguage and the crash handler all read instance.
        instance = this;
        // The local (ECU, storage) tabs load their data in Fragment.onCreateAnimation. Fragment 1.3's new state
        // manager skips that call while the container is not yet attached to a window (the first tab, added in
        // onCreate); the earlier state manager calls it on every add and show.
        androidx.fragment.app.FragmentManager.enableNewStateManager(false);
        //全局捕获异常
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Logged through Logger, which writes only to disk here because the console
                // adapter rejects every level.
                Logger.e(ex, "BaseApplication");
                ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.AppTask> tasks = am.getAppTasks();
                    if (tasks != null) {
                        for (ActivityManager.AppTask task : tasks) {
                            // Each of the app's tasks is finished and removed from recents before
                            // the process is killed.
                            task.finishAndRemoveTask();
                        }
                    }
                }
                exitApp();
            }
        });
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int level, @Nullable String tag) {
                // Returning false for every level keeps Logger output out of logcat. The
                // DiskLogAdapter added next still records it.
                return false;
            }
        });
        Logger.addLogAdapter(new DiskLogAdapter());

        // Registers the OkHttp-based requester as the shared instance that RequesterHolder hands
        // out.
        RequesterHolder.setInstance(new OkHttpRequester());
        // The configuration is built from this application context.
        ImageLoader.getInstance().init(ImageLoaderHelper.createLoaderConfig(this));

        skin.support.SkinCompatManager skinManager = skin.support.SkinCompatManager.withoutActivity(this);
        // Skin inflaters are registered before the loader and before loadSkin(); keep that order when
        // adding more.
        skinManager.addInflater(new SkinAppCompatViewInflater());                                   // 基础控件换肤初始化
        skinManager.addInflater(new skin.support.design.app.SkinMaterialViewInflater());             // material design 控件换肤初始化
        skinManager.addInflater(new skin.support.constraint.app.SkinConstraintViewInflater());
        skinManager.addStrategy(new ExternalSkinLoader());
        // Applies the skin only after all inflaters and the ExternalSkinLoader strategy are
        // registered.
        skinManager.loadSkin();

        // Read only at startup, so configuration changes later in the process do not update this
        // field.
        screenDensity = getResources().getConfiguration().densityDpi;
    }
}
