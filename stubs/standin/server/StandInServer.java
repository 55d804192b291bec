// Stand-in for the servers the app talks to (tracking, the ad-quality SDK's config and report servers). One local
// HTTPS-terminating proxy on 127.0.0.1: the JVM's proxy settings, which start() sets, point the app's compiled
// https://<host> addresses at it, and it answers each request from the routes registered for that host.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StandInServer {
    /** Key store made by keytool at build time (pom.xml, standin-cert); also the JVM's trust store. */
    public static final String KEY_STORE = System.getProperty("standin.keystore", "target/standin/standin.p12");
    private static final char[] PASSWORD = "standin".toCharArray();
    private static StandInServer instance;

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String host, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public String toString() {
            return method + " https://" + host + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    public static final class Response {
        final int code;
        final String body;

        private Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public static Response ok(String body) {
            return new Response(200, body);
        }

        public static Response status(int code, String body) {
            return new Response(code, body);
        }
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Function<Request, Response> handler;

        Route(String host, String prefix, Function<Request, Response> handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();

    private StandInServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "standin-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server once per JVM and points the JVM's proxy settings at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
        String port = String.valueOf(instance.serverSocket.getLocalPort());
        for (String scheme : new String[]{"https", "http"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        return instance;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Answers requests to host whose path starts with pathPrefix; the latest matching route wins. */
    public StandInServer route(String host, String pathPrefix, Function<Request, Response> handler) {
        routes.add(0, new Route(host, pathPrefix, handler));
        return this;
    }

    public List<Request> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    public List<Request> received(String host) {
        List<Request> out = new ArrayList<>();
        for (Request r : received) {
            if (r.host.equals(host)) {
                out.add(r);
            }
        }
        return out;
    }

    public void clear() {
        received.clear();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket raw) {
        try (Socket socket = raw) {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = readHeaders(in);
            String[] parts = requestLine.split(" ");
            if ("CONNECT".equals(parts[0])) {
                String host = parts[1].split(":")[0];
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory()
                        .createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                try (SSLSocket s = tls) {
                    InputStream tin = s.getInputStream();
                    String line;
                    while ((line = readLine(tin)) != null && !line.isEmpty()) {
                        if (!handle(line, readHeaders(tin), host, tin, s.getOutputStream())) {
                            break;
                        }
                    }
                }
            } else {
                // Plain HTTP through the proxy: the request line carries the absolute URL.
                String url = parts[1];
                String host = url.replaceFirst("^[a-z]+://", "").split("[/:?]")[0];
                String relative = url.replaceFirst("^[a-z]+://[^/]*", "");
                handle(parts[0] + " " + (relative.isEmpty() ? "/" : relative) + " " + parts[2], headers, host,
                        in, socket.getOutputStream());
            }
        } catch (IOException ignored) {
            // The client went away.
        }
    }

    /** Serves one request; returns whether the connection stays open. */
    private boolean handle(String requestLine, Map<String, String> headers, String host, InputStream in,
                           OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        String target = parts[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? null : target.substring(q + 1);
        String body = new String(readBody(in, headers), StandardCharsets.UTF_8);
        Request request = new Request(parts[0], host, path, query, headers, body);
        received.add(request);
        Response response = Response.status(404, "");
        for (Route route : routes) {
            if (route.host.equals(host) && path.startsWith(route.prefix)) {
                response = route.handler.apply(request);
                break;
            }
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + response.code + " " + (response.code == 200 ? "OK" : "Status") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: keep-alive\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
        return true;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String sizeLine = readLine(in);
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    while (true) {
                        String trailer = readLine(in);
                        if (trailer == null || trailer.isEmpty()) {
                            break;
                        }
                    }
                    break;
                }
                body.write(readFully(in, size));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length").trim())));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r < 0) {
                throw new IOException("truncated body");
            }
            off += r;
        }
        return buf;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
