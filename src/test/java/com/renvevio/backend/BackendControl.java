/*
 * Gives tests the store and the actual root URL of one running test backend; TestBackend registers
 * it once and reaches it by name.
 */
package com.renvevio.backend;

import com.google.gson.Gson;

/** The test-only handle on the store of the stand-in TestBackend started. */
public class BackendControl implements BackendControlMBean {

    private final Store store;
    private final String root;

    BackendControl(Store store, String root) {
        this.store = store;
        this.root = root;
    }

    @Override
    public String getRoot() {
        return root;
    }

    @Override
    public void grantMembership(String deviceId, String untilDate) {
        store.grantMembership(deviceId, untilDate);
    }

    @Override
    public String table(String kind) {
        // Holds the store's lock while Gson reads it, so a request cannot change the table
        // mid-serialization.
        synchronized (store) {
            return new Gson().toJson(store.table(kind));
        }
    }
}
