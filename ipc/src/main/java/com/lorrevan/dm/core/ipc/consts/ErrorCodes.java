/*
 * Error codes: 10001 when the calling process is not authenticated, 10002 for bad parameters.
 */
package com.lorrevan.dm.core.ipc.consts;

public class ErrorCodes {

    /**
     * 应用进程权限未认证
     */
    public final static int IDM_ERROR_CODE_PERMISSION_DENIED = 10001;

    /**
     * 所传参数异常
     */
    public final static int IDM_ERROR_CODE_PARAMETER_BAD = 10002;
}
