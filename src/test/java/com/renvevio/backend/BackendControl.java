package com.renvevio.backend;

import com.google.gson.Gson;

/** The test-only handle on the store of the stand-in TestBackend started. */
public class BackendControl implements BackendControlMBean {

    private final Store store;

    BackendControl(Store store) {
        this.store = store;
    }

    @Override
    public void grantMembership(String deviceId, String untilDate) {
        store.grantMembership(deviceId, untilDate);
    }

    @Override
    public String table(String kind) {
        synchronized (store) {
            return new Gson().toJson(store.table(kind));
        }
    }
}
