package com.beltatro.adas;

import com.beltatro.adas.server.Server;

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
}
