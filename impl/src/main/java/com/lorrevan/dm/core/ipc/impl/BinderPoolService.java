/*
 * Service whose onBind returns a new BinderPool built with this service as its context; the pool
 * hands clients the manager binders.
 */
package com.lorrevan.dm.core.ipc.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 绑定后返回binder连接池的服务。
 */
public class BinderPoolService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new BinderPool(this);
    }
}
