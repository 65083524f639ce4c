/*
 * Sends one analytics event two ways: to the credits SOAP service on a new background thread, with
 * the caller's map as text, then to MobclickAgent with user and device fields added to that same
 * map.
 */
package com.renvevio.tools;

import android.content.Context;
import android.os.Looper;

import com.renvevio.usercenter.CreditsSoapClient;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AnalyticsReporter {
    public static void reportEvent(Context context, String eventName, Map<String, String> valueMap) {
        String deviceId = AppContext.getClientId(context);
        int userId = SharedPrefsManager.getUserId(context);

        // The upload gets the map's toString before the user and device keys are added, so the
        // server copy holds only the caller's entries; the caller's map is then changed in place,
        // so it must be mutable.
        uploadEventAsync(context, deviceId, userId, eventName, valueMap.toString());

        valueMap.put("user_name", SharedPrefsManager.getUserName(context));
        valueMap.put("user_id", "" + userId);
        valueMap.put("deviceID", deviceId);
        MobclickAgent.onEvent(context, eventName, valueMap);
    }

    private static void uploadEventAsync(final Context context, final String deviceId, final Integer userId, final String eventName, final String data) {
        new Thread() {
            @Override
            public void run() {
                // Each event starts a fresh thread, so Looper.prepare runs once per thread, which
                // is the only way Android allows it.
                Looper.prepare();
                CreditsSoapClient creditsClient = new CreditsSoapClient(context);

                try {
                    creditsClient.upAppEvent(deviceId, userId, eventName, data);
                } catch (Exception e) {

                }
            }
        }.start();
    }
}
