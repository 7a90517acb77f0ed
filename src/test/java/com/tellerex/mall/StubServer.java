package com.tellerex.mall;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Test helper: makes sure the stand-in mall server (stubs/server) listens on port 80 of this machine. */
public final class StubServer {

    public static final int PORT = 80;

    private StubServer() {
    }

    /** Uses a server already listening there, or starts one in this JVM outside Robolectric's sandbox. */
    public static synchronized void ensureRunning() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
            return;
        } catch (IOException notListening) {
            // start it below
        }
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("mallserver.MallServer");
        server.getMethod("start", int.class).invoke(null, PORT);
    }
}
