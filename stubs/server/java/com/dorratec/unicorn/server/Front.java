package com.dorratec.unicorn.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * The front door of the backend stand-in. The JDK's HTTP server refuses (400) a request whose target
 * java.net.URI refuses, and the app's GETs carry their JSON raw in the query (d={...}). So each
 * connection is read up to the end of its head, the target's characters that URI refuses are
 * percent-encoded, the request asks to close the connection after its answer, and the rest is
 * relayed both ways to the JDK server listening on another loopback port. A CONNECT tunnel is
 * answered with TLS as the picture host, and the requests inside it are relayed the same way.
 */
final class Front {

    private final ServerSocket socket;
    private final InetSocketAddress inner;
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "unicorn-backend-front");
        t.setDaemon(true);
        return t;
    });

    Front(InetAddress address, int port, InetSocketAddress inner, SSLContext tls) throws IOException {
        this.socket = new ServerSocket();
        this.socket.setReuseAddress(true);
        this.socket.bind(new InetSocketAddress(address, port));
        this.inner = inner;
        this.tls = tls;
    }

    void start() {
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> relay(client, ""));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
    }

    /** Relays one request; origin ("https://host" inside a CONNECT tunnel, else "") prefixes its target. */
    private void relay(Socket client, String origin) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, matched = 0; matched < 4 && (b = in.read()) >= 0; ) {
                head.write(b);
                matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : b == '\r' ? 1 : 0;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            if (lines.length == 0 || lines[0].split(" ").length != 3) {
                return;
            }
            String[] first = lines[0].split(" ");
            if ("CONNECT".equals(first[0])) {
                // a tunnel to an https host (the picture host): its requests are read decrypted
                c.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                relay(tls.getSocketFactory().createSocket(c, null, true), "https://" + first[1].replaceFirst(":443$", ""));
                return;
            }
            try (Socket up = new Socket(inner.getAddress(), inner.getPort())) {
                StringBuilder out = new StringBuilder(first[0]).append(' ').append(origin).append(escape(first[1])).append(' ').append(first[2]);
                for (int i = 1; i < lines.length; i++) {
                    if (!lines[i].isEmpty() && !lines[i].regionMatches(true, 0, "connection:", 0, 11)) {
                        out.append("\r\n").append(lines[i]);
                    }
                }
                OutputStream upOut = up.getOutputStream();
                upOut.write(out.append("\r\nConnection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                upOut.flush();
                pool.execute(() -> {
                    try {
                        in.transferTo(upOut);
                    } catch (IOException e) {
                        // the answer is complete and both ends closed
                    }
                });
                up.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The target with each character that java.net.URI refuses (bytes read as ISO-8859-1) percent-encoded. */
    static String escape(String target) {
        StringBuilder s = new StringBuilder();
        for (char ch : target.toCharArray()) {
            if (ch <= 0x20 || ch >= 0x7f || "{}|\\^`\"<>".indexOf(ch) >= 0) {
                s.append(String.format("%%%02X", (int) ch));
            } else {
                s.append(ch);
            }
        }
        return s.toString();
    }
}
