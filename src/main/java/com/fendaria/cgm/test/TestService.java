package com.fendaria.cgm.test;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendaria.cgm.test.api.TestDispatcher;

/**
 * Test control channel: a JSON-lines socket on a loopback port, answered by the dispatcher that an
 * in-process harness installs through the binder (TestBinder.setTestDispatcher).
 */
public final class TestService extends Service
{
    /** Loopback port of the socket; set it before the service starts. */
    private static volatile int s_port = 50505;

    /** Written on the binder's thread, read on the socket's. */
    volatile TestDispatcher m_dispatcher;

    private TestSocketServer m_server;

    public static void setPort(int port)
    {
        s_port = port;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        m_server = new TestSocketServer(this, s_port);
        new Thread(m_server, "TestSocketServer").start();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new TestBinder(this);
    }

    @Override
    public void onDestroy()
    {
        m_server.closeServer();
        super.onDestroy();
    }
}
