package com.beltatro.adas;

import android.os.Looper;

import com.beltatro.adas.server.Server;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in once per JVM on a free loopback port and points the app at it. */
public final class TestServers {
    private static Server backend;

    private TestServers() {
    }

    public static synchronized Server startBackend() throws Exception {
        if (backend == null) {
            backend = Server.start(0);
            System.setProperty("adas.server", "http://127.0.0.1:" + backend.port());
        }
        return backend;
    }

    /** Idles the main looper until the condition holds; fails after about 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 5 s");
    }
}
