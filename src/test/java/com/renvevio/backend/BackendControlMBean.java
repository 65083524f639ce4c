/*
 * Standard MBean interface of BackendControl; getRoot becomes the attribute "Root" that
 * TestBackend reads.
 */
package com.renvevio.backend;

/** What tests may do to the running backend stand-in (registered by TestBackend). */
public interface BackendControlMBean {

    void grantMembership(String deviceId, String untilDate);

    String table(String kind);

    String getRoot();
}
