/*
 * Registration in the JVM-wide platform MBean server is the only record that the server runs, so
 * start checks it under a lock, and every helper reaches the server through invoke by object name
 * rather than a Java reference. Arguments and results are Strings only, a type all sandbox class
 * loaders share. Each start call also rewrites the calling test's loaded URLs to the port actually
 * in use.
 */
package com.renvevio.backend;

import com.renvevio.tools.ConnectionUtils;

import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.URL;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in (BackendServer, the class the README command starts) once per test
 * JVM on the port of severRoot in conn.properties, with the seed data. The handle on it is
 * registered as a platform MBean, so tests in every Robolectric sandbox reach the same store.
 * Membership exists only through grantMembership, a test's own call.
 */
public final class TestBackend {

    /**
     * The one name under which the control is registered and looked up.
     */
    private static final String NAME = "com.renvevio.backend:type=TestBackend";
    /** The conn.properties URLs that the stand-in serves. */
    private static final String[] URL_KEYS = {"severRoot", "severArticleIndexPic", "severClogo",
            "severSimulateAuthorLogo", "severSimulateVideo"};

    private TestBackend() {
    }

    /**
     * Starts the stand-in unless it already runs; call it in each test's setup. When another
     * program holds the conn.properties port, it takes a free port and points this test's loaded
     * stand-in URLs (severRoot and the media and picture roots) at it.
     */
    public static void start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        Properties config = ConnectionUtils.getConfig(RuntimeEnvironment.getApplication());
        // Locks on a JDK class, one object for the whole JVM, so tests in different sandboxes
        // cannot both find the name free and start two servers.
        synchronized (MBeanServer.class) {
            try {
                ObjectName name = new ObjectName(NAME);
                if (!mbs.isRegistered(name)) {
                    URL root = new URL(config.getProperty("severRoot"));
                    Store store = Store.fromSeed();
                    BackendServer server = new BackendServer(store);
                    int port = root.getPort();
                    try {
                        server.start(port);
                    } catch (BindException e) {
                        // Port 0 lets the system pick a free port, which start returns, so the
                        // root URL below carries the real port.
                        port = server.start(0);
                    }
                    // Same scheme, host and path as severRoot with only the port replaced, e.g. an
                    // occupied configured port and a chosen 51234 give the severRoot URL on 51234.
                    String actual = new URL(root.getProtocol(), root.getHost(), port, root.getFile()).toString();
                    mbs.registerMBean(new BackendControl(store, actual), name);
                }
                // Read back from the registered control, so a call that did not start the server
                // still learns the port another sandbox chose.
                int port = new URL((String) mbs.getAttribute(name, "Root")).getPort();
                for (String key : URL_KEYS) {
                    URL url = new URL(config.getProperty(key));
                    // Only the port changes; each URL keeps its configured host and path.
                    config.setProperty(key, new URL(url.getProtocol(), url.getHost(), port, url.getFile()).toString());
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or a second bind failure, becomes this
                // unchecked error, so the test's setup fails at once.
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
    }

    /** Grants the device a membership until the date (yyyy-MM-dd). */
    public static void grantMembership(String deviceId, String untilDate) {
        invoke("grantMembership", new Object[] {deviceId, untilDate});
    }

    /** The stand-in's records of one kind (e.g. "favourites", "discussions") as a JSON array. */
    public static String table(String kind) {
        return (String) invoke("table", new Object[] {kind});
    }

    private static Object invoke(String op, Object[] args) {
        String[] signature = new String[args.length];
        // Every argument is declared as String, so an operation with another parameter type cannot
        // be called through here.
        java.util.Arrays.fill(signature, String.class.getName());
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(NAME), op, args, signature);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in not started (TestBackend.start())", e);
        }
    }
}
