/*
 * Shared test helper. bind builds the service through Robolectric and wraps its binder as the pool
 * interface. assertRefused checks that a call throws IDMException with an exact message.
 */
package com.lorrevan.dm.core.ipc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.IBinder;

import com.lorrevan.dm.core.ipc.IBinderPool;
import com.lorrevan.dm.core.ipc.exception.IDMException;

import org.robolectric.Robolectric;

/** Binds BinderPoolService as Android does for a client app, and answers its pool. */
final class Client {

    static final String ACTION = "com.lorrevan.dm.core.ipc.BINDER_POOL";

    /**
     * Like Runnable but allowed to throw, so lambdas can make remote calls that declare checked
     * exceptions.
     */
    interface Call {
        void run() throws Exception;
    }

    static IBinderPool bind() {
        Intent intent = new Intent(ACTION).setPackage("com.lorrevan.dm.core.ipc.impl");
        // create runs the service's onCreate before onBind, as Android would. Each bind call
        // builds a fresh service and pool.
        IBinder binder = Robolectric.buildService(BinderPoolService.class, intent).create().get().onBind(intent);
        return IBinderPool.Stub.asInterface(binder);
    }

    static void assertRefused(String message, Call call) throws Exception {
        try {
            call.run();
            // fail throws AssertionError, which is not an IDMException, so it escapes the catch
            // below and the test fails.
            fail("not refused");
        } catch (IDMException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
