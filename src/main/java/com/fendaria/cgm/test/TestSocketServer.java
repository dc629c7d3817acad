/*
 * Serves a loopback-only, line-based protocol for test commands. Each line from the connected
 * client is parsed from JSON as a TestRequest, dispatched through the dispatcher stored on
 * TestService, and answered with one JSON TestResponse line. run repeatedly binds a fresh server
 * socket, serves one client until that client disconnects, then binds again. closeServer sets the
 * stop flag and closes the socket to break a blocked accept.
 */
package com.fendaria.cgm.test;

import android.content.Context;
import android.os.PowerManager;

import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.test.api.TestRequest;
import com.fendaria.cgm.test.api.TestResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class TestSocketServer implements Runnable
{
    /**
     * Volatile because closeServer reads it from another thread to close the socket that run may
     * be blocked on.
     */
    private volatile ServerSocket serverSocket;
    private TestService service;
    private volatile boolean stopped;
    private final int port;

    public TestSocketServer(TestService testService, int port) {
        stopped = false;
        service = testService;
        this.port = port;
    }

    /**
     * Any failure other than InterceptedException becomes a failure response instead of ending the
     * connection. That covers malformed JSON, a null parse result, missing fields and an unset
     * dispatcher. InterceptedException is rethrown out of the serve loop.
     */
    private String handleRequest(String request) {
        try {
            AppLog.d("TestSocket", "Request: " + request);

            TestRequest req = GsonFactory.get().fromJson(request, TestRequest.class);
            if (req == null || req.getRequest() == null || req.getPayload() == null) {
                throw new IllegalArgumentException("Missing fields");
            }

            if (service.m_dispatcher == null) {
                throw new IllegalStateException("Test Dispatcher not set.");
            }

            TestResponse response = service.m_dispatcher.dispatch(req);
            return GsonFactory.get().toJson(response);
        }
        catch (InterceptedException ex) {
            throw ex;
        }
        catch (Throwable t) {
            TestResponse response =
                    TestResponse.failure("Failed to process test command: " + t.getMessage(), t);
            return GsonFactory.get().toJson(response);
        }
    }

    private void serveConnection(Socket s) {
        try (PrintWriter out = new PrintWriter(s.getOutputStream(), true);
             BufferedReader in = new BufferedReader
                     (new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {

            // Ensure the processor stays awake while we process request/response
            PowerManager manager = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "TestService");

            String line;
            while ((line = in.readLine()) != null) {
                // The wake lock is held only while one line is handled, and it is released in
                // finally even when handling throws.
                wakeLock.acquire();
                try {
                    String output = handleRequest(line);
                    AppLog.i("TestSocket", "Response: " + output);
                    out.println(output);
                }
                finally {
                    wakeLock.release();
                }
            }
        }
        catch (IOException e) {
            AppLog.e("TestSocket", e.getMessage(), e);
        }
    }

    /**
     * The flag is set before closing, so the IOException that the close triggers in run finds
     * stopped already true. run then skips the retry pause and leaves its loop.
     */
    public void closeServer() {
        stopped = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        }
        catch (IOException e) {
            // Do nothing.
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            AppLog.i("TestSocket", "Waiting on port: " + this.port);
            // Backlog of 50 on the loopback address only. The socket is closed after each client,
            // so clients are served one at a time.
            try (ServerSocket sock = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
                serverSocket = sock;
                try (Socket clientSocket = serverSocket.accept()) {
                    AppLog.i("TestSocket",
                            "Test socket opened: " + clientSocket.getLocalAddress().getHostAddress() + ':' + this.port);

                    serveConnection(clientSocket);
                }
                serverSocket = null;
            }
            catch (IOException e) {
                AppLog.e("TestSocket", e.getMessage(), e);
                // A bind failure (port in use) is retried after a pause, not at once.
                try {
                    if (!stopped) {
                        Thread.sleep(1000);
                    }
                }
                catch (InterruptedException interrupted) {
                    stopped = true;
                }
            }
        }
    }
}
