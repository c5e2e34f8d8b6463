/*
 * Robolectric tests for the pool's PowerManager. With the system uid, shutdown starts the
 * request-shutdown activity and reboot sends the reboot broadcast. At the default uid both are
 * refused, and nothing is started or broadcast.
 */
package com.lorrevan.dm.core.ipc.impl;

import static com.lorrevan.dm.core.ipc.impl.Client.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorrevan.dm.core.ipc.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PowerManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PowerManager client() throws Exception {
        return PowerManager.asInterface(Client.bind().getPowerManager());
    }

    @Test
    public void systemAppShutsDown() throws Exception {
        ShadowProcess.setUid(1000);
        assertTrue(client().shutdown());
        Intent shutdown = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerManagerImpl.ACTION_REQUEST_SHUTDOWN_O, shutdown.getAction());
        // The default of true makes the assertion fail if the extra is missing. The shutdown must
        // be requested without confirmation.
        assertEquals(false, shutdown.getBooleanExtra(PowerManagerImpl.EXTRA_KEY_CONFIRM, true));
    }

    @Test
    public void systemAppReboots() throws Exception {
        ShadowProcess.setUid(1000);
        assertTrue(client().reboot());
        // Reboot goes out as a broadcast, not as an activity start.
        assertEquals(Intent.ACTION_REBOOT, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void otherAppsAreRefused() throws Exception {
        assertRefused("Is not the system operation process.", () -> client().shutdown());
        assertRefused("Is not the system operation process.", () -> client().reboot());
        // Refusal happens before anything reaches the system.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
