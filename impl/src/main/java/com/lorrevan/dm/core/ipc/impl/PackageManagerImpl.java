/*
 * Implements the IPackageManager binder stub: it installs and uninstalls apps, clears an app's
 * user data, and hides, shows or queries whether an app is hidden, and it returns its results as a
 * JSON-serialized Result. Each public method first asks the shared DevicePolicyManagerImpl wrapper
 * whether the needed privilege holds. Silent install, silent uninstall and data clearing use
 * getSystemAppActive. Hiding and querying use getProfileOwner or getDeviceOwner. When the check
 * passes, the method calls a private helper; otherwise it builds an error Result. The privileged
 * helpers reach hidden PackageManager methods by reflection and turn any failure into a
 * ManagerException. The public method maps that exception to IDM_ERROR_CODE_PERMISSION_DENIED.
 * Non-silent install and uninstall hand the work to system UI through an activity Intent instead.
 */
package com.lorrevan.dm.core.ipc.impl;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lorrevan.dm.core.ipc.IPackageManager;
import com.lorrevan.dm.core.ipc.bean.Result;
import com.lorrevan.dm.core.ipc.consts.ErrorCodes;
import com.lorrevan.dm.core.ipc.impl.broadcast.DeviceAdminReceiver;
import com.lorrevan.dm.core.ipc.impl.utils.install.silent.Android28SilentInstaller;
import com.swallowframe.core.android.util.GsonUtil;
import com.swallowframe.core.android.util.LogUtils;
import com.swallowframe.core.exception.ManagerException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 应用安装、卸载、清除数据等。
 */
public class PackageManagerImpl extends IPackageManager.Stub {

    /**
     * The context is kept for every later call: the package manager, startActivity and
     * FileProvider. One DevicePolicyManagerImpl is built from it here, so every privilege check in
     * this object goes through that single wrapper.
     */
    public PackageManagerImpl(Context context) {
        this.context = context;
        devicePolicyManager = new DevicePolicyManagerImpl(this.context);
    }
    private DevicePolicyManagerImpl devicePolicyManager;
    private Context context;
    private static final String TAG = "PackageManagerImpl";
    /**
     * Loaded through the context's class loader so that the hidden methods installPackage,
     * clearApplicationUserData and deletePackage can be found with getMethod. The method is then
     * invoked on the concrete instance returned by getPackageManager().
     */
    private static final String SYSTEM_PM_CLASS_NAME = "android.content.pm.PackageManager";

    /**
     * 安装APP应用。
     * @param path APP所在路径。
     * @param silently 是否静默安装。
     * @return String result。
     */
    @Override
    public String installApp(String path,boolean silently) {
        // Silent mode shows no UI and needs getSystemAppActive to pass. If it fails, the caller
        // gets PERMISSION_DENIED and there is no fallback to the standard installer.
        if (silently){
            LogUtils.i(TAG,"静默安装app："+path);
            boolean isSystemApp = devicePolicyManager.getSystemAppActive();
            Result<Boolean> systemInstallResult;
            if(isSystemApp) {
                LogUtils.i(TAG,"当前程序是系统App，开始静默安装。");
                try {
                    boolean installResult = installAppWithSystemApp(path);
                    systemInstallResult = new Result<>(installResult);
                } catch (ManagerException e) {
                    // Any ManagerException from either install route is reported with the
                    // PERMISSION_DENIED code and the exception's message. This includes an APK
                    // that cannot be parsed and an IOException from the Android 28 installer.
                    systemInstallResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                            e.getMessage());
                }
            }else {
                systemInstallResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                        "Is not the system operation process.");
                LogUtils.i(TAG,"当前程序不是系统App，无法静默安装。");
            }
            return GsonUtil.toJson(systemInstallResult);
        }else {
            LogUtils.i(TAG,"标准安装app："+path);
            installApp(context,path);
            // A value of true here only means the installer screen was launched. The user may
            // still cancel, and the final outcome is never reported back.
            Result<Boolean> result = new Result<>(true);
            return GsonUtil.toJson(result);
        }
    }
    private void installApp(Context context, String path){
        File apkFile = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//android N以上需要用fileProvider
            Uri apkUri = FileProvider.getUriForFile(context,
                    "com.lorrevan.dm.fileprovider",apkFile);
            //通过Intent安装APK文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //由于没有在Activity环境下启动Activity,设置下面的标签
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The APK MIME type is what makes ACTION_VIEW resolve to the package installer.
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // Below API 24 a plain file Uri is accepted, so neither a provider nor a read grant is
            // needed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    /**
     * Picks the privileged install route by API level. Below P (28) it uses the hidden
     * installPackage call; otherwise it uses Android28SilentInstaller. For example, API 27 takes
     * the reflection route and API 29 takes the installer class. An IOException from the installer
     * class is rewrapped, so callers only need to handle ManagerException.
     */
    private boolean installAppWithSystemApp(String path) throws ManagerException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            return installAppWithSystemAppBeforeP(path);
        }else {
            try {
                boolean installed = new Android28SilentInstaller().install(context, path);
                LogUtils.i(TAG,"安装"+path+"应用"+(installed ? "成功。" : "失败。"));
                return installed;
            } catch (IOException e) {
                throw new ManagerException(e.getMessage());
            }
        }
    }
    /**
     * Reads the archive first to learn its package name, which is passed as the final String
     * argument of installPackage. getPackageArchiveInfo returns null when the file is missing or
     * is not a valid APK. In that case the method throws a ManagerException and no install is
     * attempted.
     */
    private boolean installAppWithSystemAppBeforeP(String path) throws ManagerException {
        Uri uri = Uri.fromFile(new File(path));
        int installFlags = 0;
        PackageManager pm = context.getPackageManager();
        final PackageInfo info = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String packageName = info.applicationInfo.packageName;
            try{
                Class pmClass = context.getClass().getClassLoader().
                        loadClass(SYSTEM_PM_CLASS_NAME);
                Class packageInstallObserverClass = context.getClass().getClassLoader()
                        .loadClass("android.content.pm.IPackageInstallObserver");
                Method method = pmClass.getMethod("installPackage",  Uri.class,
                        packageInstallObserverClass,int.class, String.class);
                // The observer is null, so no completion callback is registered. A result of true
                // therefore means only that the reflective call returned without throwing, not
                // that the installation finished.
                method.invoke(pm, uri, null, installFlags, packageName);
                LogUtils.i(TAG,"安装"+packageName+"应用成功。");
                return true;
            }catch (Exception e){
                LogUtils.i(TAG,"安装"+packageName+"应用失败，"+e.getMessage());
                // Every reflection failure surfaces here as a ManagerException carrying only the
                // message. That covers a class or method that isn't found, IllegalAccessException,
                // and InvocationTargetException wrapping an error raised inside the call.
                throw new ManagerException(e.getMessage());
            }
        }else {
            throw new ManagerException("No corresponding package info.");
        }
    }

    /**
     * 清除应用数据。
     * @param packageName 程序包名。
     * @return String result。
     */
    @Override
    public String cleanAppCache(String packageName) {
        // Clears the whole user data of the target package, not only its cache, through the hidden
        // clearApplicationUserData call. The call is gated by getSystemAppActive. A failed call
        // and the non-privileged case both return PERMISSION_DENIED.
        LogUtils.i(TAG,"清除"+packageName+"的应用数据。");
        boolean isSystemApp = devicePolicyManager.getSystemAppActive();
        Result<Boolean> systemCacheResult;
        if (isSystemApp){
            LogUtils.i(TAG,"当前为系统App,开始清除应用数据。");
            try {
                boolean cleared = cleanAppCacheWithSystemApp(packageName);
                systemCacheResult = new Result(cleared);
                LogUtils.i(TAG,"清除应用数据完成。");
            } catch (ManagerException e) {
                LogUtils.i(TAG,"清除应用数据失败，"+e.getMessage());
                systemCacheResult = new Result(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                        e.getMessage());
            }
        }else {
            LogUtils.i(TAG,"当前不是系统App,无法清除应用数据。");
            systemCacheResult = new Result(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                    "Is not the system operation process.");
        }
        return GsonUtil.toJson(systemCacheResult);
    }
    /**
     * As with install, the observer passed is null. A result of true only reports that invoke
     * returned; the outcome of the clearing is never observed.
     */
    private boolean cleanAppCacheWithSystemApp(String packageName) throws ManagerException {
        try{
            PackageManager packageManager = context.getPackageManager();
            Class pmClass = context.getClass().getClassLoader().loadClass(SYSTEM_PM_CLASS_NAME);
            Class packageDataObserverClass = context.getClass().getClassLoader()
                    .loadClass("android.content.pm.IPackageDataObserver");
            Method method = pmClass.getMethod("clearApplicationUserData",  String.class,
                    packageDataObserverClass);
            method.invoke(packageManager, packageName, null);
            LogUtils.i(TAG,"删除"+packageName+"应用数据成功。");
            return true;
        }catch (Exception e){
            LogUtils.i(TAG,"删除"+packageName+"应用数据失败，"+e.getMessage());
            throw new ManagerException(e.getMessage());
        }
    }

    /**
     * 卸载应用程序。
     * @param packageName 程序包名。
     * @param isSilent 是否静默卸载。
     * @return String result.
     */
    @Override
    public String uninstallApp(String packageName, boolean isSilent) {
        Result<Boolean> systemUninstallResult;
        // Silent removal goes through the hidden deletePackage call and needs getSystemAppActive.
        // The standard path instead opens the system uninstall confirmation.
        if (isSilent) {
            LogUtils.i(TAG,"静默卸载"+packageName+"。");
            boolean isSystemApp = devicePolicyManager.getSystemAppActive();
            if(isSystemApp) {
                LogUtils.i(TAG,"当前为系统App,开始静默卸载。");
                try {
                    boolean uninstalled = uninstallAppWithSystemApp(packageName);
                    systemUninstallResult = new Result<>(uninstalled);
                } catch (ManagerException e) {
                    systemUninstallResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                            e.getMessage());
                }
            } else{
                LogUtils.i(TAG,"当前不是系统App,无法静默卸载应用。");
                systemUninstallResult =  new Result<>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                        "Is not the system operation process.");
            }
        }else { //标准卸载
            LogUtils.i(TAG,"标准卸载"+packageName+"。");
            // The package: scheme Uri names the target app for ACTION_DELETE. NEW_TASK is needed
            // because the Context that starts the activity is not an Activity.
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // A value of true only means the confirmation screen was started; whether the user
            // confirmed is not known here.
            systemUninstallResult = new Result<>(true);
        }
        return GsonUtil.toJson(systemUninstallResult);
    }
    /**
     * Checks that the package is installed before deleting it. getPackageInfo throws
     * NameNotFoundException for an unknown name, and that case returns false. The caller then
     * sends a normal Result with the value false rather than an error code.
     * GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data.
     */
    private boolean uninstallAppWithSystemApp(String packageName) throws ManagerException {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            //是否安装该应用程序
            if(null == info){
                return false;
            }
        }catch (PackageManager.NameNotFoundException ignored){
            //说明未安装该包名的应用
            LogUtils.i(TAG,"卸载"+packageName+"应用失败，无可用包信息。");
            return false;
        }
        try{
            Class pmClass = context.getClass().getClassLoader().loadClass(SYSTEM_PM_CLASS_NAME);
            Class packageDeleteObserverClass = context.getClass().getClassLoader()
                    .loadClass("android.content.pm.IPackageDeleteObserver");
            Method method = pmClass.getMethod("deletePackage", String.class,
                    packageDeleteObserverClass,int.class);
            // Flags are 0 and the observer is null. A result of true means the call was dispatched
            // without an exception, not that the removal completed.
            method.invoke(pm,packageName, null,0);
            LogUtils.i(TAG,"卸载"+packageName+"应用成功。");
            return true;
        }catch (Exception e){
            LogUtils.i(TAG,"卸载"+packageName+"应用失败，"+e.getMessage());
            throw new ManagerException(e.getMessage());
        }
    }

    /**
     * 隐藏或显示程序。
     * @param packageName 程序包名
     * @param isHidden 隐藏标记。
     * @return String result.
     */
    @Override
    public String setApplicationHidden(String packageName, boolean isHidden) {
        LogUtils.i(TAG,"设置"+(isHidden ? "隐藏" : "显示")+packageName+"。");
        boolean isProfileOwner = devicePolicyManager.getProfileOwner();
        boolean isDeviceOwner = devicePolicyManager.getDeviceOwner();
        Result<Boolean> setResult;
        // Either the profile owner or the device owner check is enough. Ownership is tested before
        // the API level, so an unowned pre-Lollipop device gets the ownership message. Both
        // refusals use IDM_ERROR_CODE_PARAMETER_BAD, not PERMISSION_DENIED.
        if (isProfileOwner || isDeviceOwner) {
            // This local variable shadows the field of the same name. Inside this block,
            // devicePolicyManager is the platform DevicePolicyManager, and the wrapper is reached
            // only through this.devicePolicyManager.
            DevicePolicyManager devicePolicyManager = this.devicePolicyManager.
                    getSystemDevicePolicyManager();
            // The admin component for this app's DeviceAdminReceiver, which the platform call
            // needs as its first argument.
            ComponentName adminName = DeviceAdminReceiver.getComponentName(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LogUtils.i(TAG,"当前是文件拥有者或设备拥有者，开始设置。");
                boolean hiddenSuccess = devicePolicyManager.
                        setApplicationHidden(adminName, packageName, isHidden);
                LogUtils.i(TAG,"设置应用"+(isHidden ? "隐藏" : "显示")+
                        (hiddenSuccess ? "成功。" : "失败。"));
                // The platform's boolean is passed through unchanged, so false means the platform
                // refused or the package was not found.
                setResult = new Result<>(hiddenSuccess);
            }else {
                LogUtils.i(TAG,"当前系统版本过低，无法设置。");
                setResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PARAMETER_BAD,
                        "System version should be greater than or equal to LOLLIPOP");
            }
        } else {
            LogUtils.i(TAG,"当前不是文件拥有者或设备拥有者，无法设置。");
            setResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PARAMETER_BAD,
                    "Please set the profile owner or device owner.");
        }
        return GsonUtil.toJson(setResult);
    }

    @Override
    public String isApplicationHidden(String packageName) {
        LogUtils.i(TAG,"获取"+packageName+"是否隐藏。");
        Result<Boolean> isHiddenResult;
        boolean isProfileOwner = devicePolicyManager.getProfileOwner();
        boolean isDeviceOwner = devicePolicyManager.getDeviceOwner();
        // Uses the same gating, LOLLIPOP check and error codes as setApplicationHidden. On success
        // the value is the platform's current hidden flag for packageName.
        if (isProfileOwner || isDeviceOwner) {
            DevicePolicyManager devicePolicyManager = this.devicePolicyManager.
                    getSystemDevicePolicyManager();
            ComponentName adminName = DeviceAdminReceiver.getComponentName(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LogUtils.i(TAG,"当前是文件拥有者或设备拥有者，开始获取。");
                boolean isHidden = devicePolicyManager.
                        isApplicationHidden(adminName, packageName);
                LogUtils.i(TAG,"应用"+(isHidden ? "隐藏中。" : "显示中。"));
                isHiddenResult = new Result<>(isHidden);
            }else {
                LogUtils.i(TAG,"当前系统版本过低，无法获取。");
                isHiddenResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PARAMETER_BAD,
                        "System version should be greater than or equal to LOLLIPOP");
            }
        } else {
            LogUtils.i(TAG,"当前不是文件拥有者或设备拥有者，无法获取。");
            isHiddenResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PARAMETER_BAD,
                    "Please set the profile owner or device owner.");
        }
        return GsonUtil.toJson(isHiddenResult);
    }
}
