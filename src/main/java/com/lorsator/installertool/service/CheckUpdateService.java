/*
 * Runs one version check per start command. It posts platform=1 to the cloud, reads the reply as
 * BaseData<ApkInfo> and compares the returned version with the installed version name. The answer
 * method sends one broadcast, limited to this app's package, and then stops the service.
 */
package com.lorsator.installertool.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.reflect.TypeToken;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.ApkInfo;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.util.InstallerUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the cloud for the latest app version and broadcasts "com.apsemaappforandroid.check.update" with
 * checkUpdateResult (a newer version exists) and checkUpdateAppInfo; it always answers, with false on failure.
 */
public class CheckUpdateService extends Service {
    public static final String ACTION = "com.apsemaappforandroid.check.update";
    private static final String URL = "https://app.api.solar-portal.example:9223/portal-api-web/api/app/version/getLatestVersion";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "1");
        // No context is given, so the reply is never dropped before it reaches these hooks.
        RequesterHolder.getInstance().request(URL, params, new DefaultResponseCallback<BaseData<ApkInfo>>() {
            // Guards answer so that only the first call of each check sends a broadcast.
            private boolean answered;

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<ApkInfo>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<ApkInfo> result) {
                ApkInfo info = result.getData();
                // The result is true only for code 1 with a strictly newer version: "2.1.0"
                // against "2.0.9" gives true, and equal versions give false.
                answer(ResponseCodes.isSuccess(result.getCode()) && info != null && info.getVersion() != null
                        && compare(info.getVersion(), InstallerUtils.getAppVersionName(CheckUpdateService.this)) > 0, info);
            }

            // Also called after onSuccess, where this false is ignored because onSuccess has
            // already answered; after HTTP errors or unreadable replies it is the only answer.
            @Override
            public void onFinish(String message) {
                answer(false, null);
            }

            private void answer(boolean update, ApkInfo info) {
                if (answered) {
                    return;
                }
                answered = true;
                Intent result = new Intent(ACTION);
                // setPackage keeps the broadcast inside this app.
                result.setPackage(getPackageName());
                result.putExtra("checkUpdateResult", update);
                result.putExtra("checkUpdateAppInfo", info);
                sendBroadcast(result);
                stopSelf();
            }
        });
        // The service is not restarted if the process is killed during a check; each new start
        // sends another request.
        return START_NOT_STICKY;
    }

    /** Compares dotted version names number by number. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        // A null installed version becomes a single empty part, which parses to 0.
        String[] y = (b == null ? "" : b).split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0", and parts compare as numbers, so
        // "1.10" is newer than "1.9".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            // Non-digits are stripped, so "3b" is 3; an empty or too-long digit string throws and
            // counts as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns no interface.
        return null;
    }
}
