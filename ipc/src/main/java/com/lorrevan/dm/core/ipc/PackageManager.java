package com.lorrevan.dm.core.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.JsonSyntaxException;
import com.lorrevan.dm.core.ipc.convert.ResultConverter;
import com.lorrevan.dm.core.ipc.exception.IDMException;

/**
 * C/S架构应用管理
 *
 */
@SuppressWarnings("ALL")
public class PackageManager {

    private IPackageManager interf;

    /**
     * Builds a new wrapper for each binder; nothing is cached.
     */
    public static PackageManager asInterface(IBinder binder) {
        return new PackageManager(binder);
    }

    private PackageManager(IBinder binder) {
        interf = IPackageManager.Stub.asInterface(binder);
    }

    /**
     * 安装/升级App
     *
     * @param path   待安装的APK文件的全路径
     * @param silent 是否静默安装
     * @return true: 安装成功; false: 安装失败
     * @throws IDMException
     */
    public boolean installApp(String path, boolean silent) throws IDMException {
        try {
            // Path and silent flag are forwarded unchanged. The path is not checked here, so the
            // remote side decides how a bad path fails.
            String result = interf.installApp(path, silent);
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    /**
     * 清除App缓存
     *
     * @param packageName 指定包名
     * @return true: 清除成功; false: 清除失败
     * @throws IDMException
     */
    public boolean cleanAppCache(String packageName) throws IDMException {
        try {
            // A null or empty package name is not rejected here; it is forwarded as given.
            String result = interf.cleanAppCache(packageName);
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    /**
     * 卸载App
     *
     * @param silent 是否静默卸载
     * @return true: 卸载成功; false: 卸载失败
     * @throws IDMException
     */
    public boolean uninstallApp(String packageName, boolean silent) throws IDMException {
        try {
            String result = interf.uninstallApp(packageName, silent);
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    /**
     * 是否隐藏指定应用
     *
     * @param hidden true: 隐藏; false: 不隐藏
     * @return true: 成功; false: 失败
     * @throws IDMException
     */
    public boolean setApplicationHidden(String packageName, boolean hidden) throws IDMException {
        try {
            // The reply reports whether the call succeeded, unlike isApplicationHidden, which
            // reports the hidden state itself.
            String result = interf.setApplicationHidden(packageName, hidden);
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    /**
     * 查看指定应用是否被隐藏
     *
     * @param packageName
     * @return true: 隐藏; false: 未隐藏
     * @throws IDMException
     */
    public boolean isApplicationHidden(String packageName) throws IDMException {
        try {
            // True means hidden; the check runs remotely on each call.
            String result = interf.isApplicationHidden(packageName);
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }
}
