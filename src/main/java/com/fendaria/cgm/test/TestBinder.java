/*
 * Binder handed to TestService clients, letting them install the dispatcher that the service's
 * test socket server uses for requests.
 */
package com.fendaria.cgm.test;

import android.os.Binder;

import com.fendaria.cgm.test.api.TestDispatcher;

public final class TestBinder extends Binder
{
    final TestService service;

    public TestBinder(TestService service) {
        this.service = service;
    }

    public void setTestDispatcher(TestDispatcher dispatcher)
    {
        service.m_dispatcher = dispatcher;
    }
}
