/*
 * Holds a reply as an integer error code, an optional message and a typed payload.
 */
package com.lorrevan.dm.core.ipc.bean;

@SuppressWarnings("ALL")
public class Result<T> {

    private int error_code;
    private String error_mess;
    private T data;

    public Result(int error_code, String error_mess) {
        this.error_code = error_code;
        this.error_mess = error_mess;
    }

    public Result(T data) {
        // A payload-only result gets error code 0, which is distinct from the codes in ErrorCodes
        // such as 10001.
        error_code = 0;
        this.data = data;
    }

    public Result() {
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_mess() {
        // A null message is returned as "", so callers can use it without a null check.
        return null == error_mess ? "" : error_mess;
    }

    public void setError_mess(String error_mess) {
        this.error_mess = error_mess;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
