/*
 * Runs one MockWebServer as both the HTTPS proxy and the events host, so event POSTs can be read
 * back locally. The constructor answers each CONNECT with a response that turns the socket into
 * TLS and answers every other request with an empty 200. It then stores a generated certificate
 * for HOST in a temporary PKCS12 trust store and points the JVM's trust-store and https proxy
 * properties at it, so it must run before the connection opens.
 */
package com.Aldatro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * A local receiver for the events that AldatroJava POSTs. The JVM's proxy settings (https.proxyHost and
 * https.proxyPort) point the events host at it: it opens the tunnel and answers as that host, with a certificate
 * that the trust store setting (javax.net.ssl.trustStore) makes trusted.
 */
final class EventReceiver implements AutoCloseable {
    private static final String HOST = "api.example";
    private final MockWebServer server = new MockWebServer();

    EventReceiver() throws IOException, GeneralSecurityException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
        // The second argument marks the server as a tunnel proxy: the first request on each
        // connection arrives in plain text, and TLS with this certificate starts only after it.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "CONNECT".equals(request.getMethod()) ? peek() : new MockResponse();
            }

            @Override
            public MockResponse peek() {
                // After this answer the server upgrades the same socket to TLS, which is how the
                // client's tunnel reaches the events host.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();

        File trustStore = File.createTempFile("events-host", ".p12");
        trustStore.deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream and password creates an empty store; setCertificateEntry
        // throws if the store was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry(HOST, certificate.certificate());
        try (OutputStream out = new FileOutputStream(trustStore)) {
            keyStore.store(out, "receiver".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "receiver");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** The next request received (the tunnel's CONNECT aside), or null when none comes within the time given. */
    String next(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        RecordedRequest request;
        do {
            // The remaining wait is recomputed each pass and clamped at zero. With 5000 ms and a
            // CONNECT taken after 40 ms, the next wait is about 4960 ms; past the deadline
            // takeRequest gets 0 and returns null at once.
            request = server.takeRequest(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        } while (request != null && "CONNECT".equals(request.getMethod()));
        return request == null ? null : request.getMethod() + " " + request.getPath() + " Authorization: "
                + request.getHeader("Authorization") + " body: " + request.getBody().readUtf8();
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }
}
