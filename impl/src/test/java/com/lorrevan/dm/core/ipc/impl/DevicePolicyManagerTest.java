/*
 * Robolectric tests for the pool's DevicePolicyManager. State queries are checked against the
 * shadowed system service and the process uid. The admin and owner requests are checked for who
 * may make them and what they start. Uid 1000 is set where a test needs system rights. Tests left
 * at the default uid see the system-only calls refused with the service's message.
 */
package com.lorrevan.dm.core.ipc.impl;

import static com.lorrevan.dm.core.ipc.impl.Client.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lorrevan.dm.core.ipc.DevicePolicyManager;
import com.lorrevan.dm.core.ipc.exception.IDMException;
import com.lorrevan.dm.core.ipc.impl.broadcast.DeviceAdminReceiver;
import com.lorrevan.dm.core.ipc.impl.view.DeviceAdminActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DevicePolicyManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The component that every admin and owner call is expected to name.
     */
    private final ComponentName admin = DeviceAdminReceiver.getComponentName(app);
    private final ShadowDevicePolicyManager dpm =
            shadowOf(app.getSystemService(android.app.admin.DevicePolicyManager.class));

    private DevicePolicyManager client() throws Exception {
        return DevicePolicyManager.asInterface(Client.bind().getDevicePolicyManager());
    }

    @Test
    public void stateIsAskedOfTheSystem() throws Exception {
        // One client is kept across the state changes below, so its answers must come from the
        // system at call time, not from values cached at bind.
        DevicePolicyManager client = client();
        assertFalse(client.isSystemApp());
        assertFalse(client.isAdminActive());
        assertFalse(client.isProfileOwner());
        assertFalse(client.isDeviceOwner());

        // Uid 1000 is Android's system uid, for which isSystemApp must now answer true.
        ShadowProcess.setUid(1000);
        dpm.setActiveAdmin(admin);
        dpm.setProfileOwner(admin);
        assertTrue(client.isSystemApp());
        assertTrue(client.isAdminActive());
        assertTrue(client.isProfileOwner());
        // Profile owner alone does not make device owner; the two answers are separate.
        assertFalse(client.isDeviceOwner());
        dpm.setDeviceOwner(admin);
        assertTrue(client.isDeviceOwner());
    }

    @Test
    public void systemAppBecomesAdminSilently() throws Exception {
        // With the system uid, setActiveAdmin succeeds directly instead of asking the user.
        ShadowProcess.setUid(1000);
        assertTrue(client().setActiveAdmin());
    }

    @Test
    public void requestActiveAdminAsksTheUser() throws Exception {
        // With no admin active, the request starts DeviceAdminActivity, which in turn starts the
        // system prompt.
        client().requestActiveAdmin();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceAdminActivity.class.getName(), started.getComponent().getClassName());

        // setup runs onCreate, so the prompt intent has already been started when it is read next.
        DeviceAdminActivity activity = Robolectric.buildActivity(DeviceAdminActivity.class, started).setup().get();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        assertEquals(admin, add.getParcelableExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Feeding a result back must make the activity finish.
        shadowOf(activity).receiveResult(add, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestActiveAdminAsksNothingOfAnAdmin() throws Exception {
        // The admin is already active, so the request must start nothing.
        dpm.setActiveAdmin(admin);
        client().requestActiveAdmin();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void setProfileOwnerAnswersTheSystemsRefusal() throws Exception {
        // Even with the system uid the call is expected to fail, with a message that names
        // setProfileOwner.
        ShadowProcess.setUid(1000);
        try {
            client().setProfileOwner();
            fail();
        } catch (IDMException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("setProfileOwner"));
        }
    }

    @Test
    public void refusedCallsReachTheClientWithTheServicesMessage() throws Exception {
        // At the default uid both requests are refused with the same not-system message.
        assertRefused("Is not the system operation process.", () -> client().setActiveAdmin());
        assertRefused("Is not the system operation process.", () -> client().setProfileOwner());
    }
}
