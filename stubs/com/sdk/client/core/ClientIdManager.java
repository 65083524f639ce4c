// Stand-in for the device-id SDK's ClientIdManager (no registry serves it): getClientId() is an
// id made once per install of the running app and kept in its preferences.
package com.sdk.client.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ClientIdManager {

    private static final ClientIdManager instance = new ClientIdManager();

    public static ClientIdManager getInstance() {
        return instance;
    }

    public synchronized String getClientId() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
        SharedPreferences prefs = app.getSharedPreferences("client_id", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).commit();
        }
        return id;
    }
}
