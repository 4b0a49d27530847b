package com.beltatro.adas;

import android.os.Looper;

import com.beltatro.adas.server.Server;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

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

    /** A started loopback server answering every request with 200 and the body made for it. */
    public static HttpServer answering(Function<HttpExchange, String> body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.apply(exchange).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
