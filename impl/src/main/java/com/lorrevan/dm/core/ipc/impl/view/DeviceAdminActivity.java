/*
 * Short-lived activity with no UI of its own. It opens the system prompt that asks the user to
 * activate this app's device admin receiver, then finishes when the prompt returns.
 */
package com.lorrevan.dm.core.ipc.impl.view;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;

import com.lorrevan.dm.core.ipc.impl.broadcast.DeviceAdminReceiver;

/**
 * 打开系统激活设备管理员界面，用户答复后结束。
 */
public class DeviceAdminActivity extends Activity {

    private static final int REQUEST_ADD_DEVICE_ADMIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminReceiver.getComponentName(this));
        startActivityForResult(intent, REQUEST_ADD_DEVICE_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither the request code nor the result code is examined, so a declined prompt ends the
        // activity just like an accepted one.
        finish();
    }
}
