/*
 * Loads connection settings from the conn.properties asset into a process-wide static cache, and
 * checks whether the device reports an active network.
 */
package com.renvevio.tools;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Properties;

public class ConnectionUtils {

    private static Properties config = null;

    /**
     * 获取配置，为空时最多尝试加载三次
     */
    public static Properties getConfig(Context context) {
        // Reloads only while the cache is null or empty, so a successful first load ends the
        // retries. After this call config is never null, but it can be empty if all three loads
        // fail.
        for (int i = 0; i < 3; i++) {
            if ((null == config) || config.isEmpty()) {
                loadConfig(context);
            }
        }
        return config;
    }

    /**
     * init
     */
    public static void loadConfig(Context context) {
        Properties properties = new Properties();
        try {
            properties.load(context.getAssets().open("conn.properties"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned even when loading threw, which replaces the cache with an empty or partly
        // filled Properties.
        config = properties;
    }

    /**
     * isConnected
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever any active network is reported, without checking its connected
        // state.
        return connectivity.getActiveNetworkInfo() != null;
    }

}
