/*
 * Uses one shared Gson instance. Malformed JSON escapes as Gson's own exception rather than as
 * IDMException.
 */
package com.lorrevan.dm.core.ipc.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevan.dm.core.ipc.bean.Result;
import com.lorrevan.dm.core.ipc.exception.IDMException;

/**
 * 将服务端返回的JSON Result转换为数据，错误码非0时抛出IDMException。
 */
public class ResultConverter {

    private static final Gson GSON = new Gson();

    public static <T> T convert(String json, Class<T> type) throws IDMException {
        // getParameterized builds Result<type> at runtime, so Gson fills data as the requested
        // class instead of generic maps or numbers.
        Result<T> result = GSON.fromJson(json, TypeToken.getParameterized(Result.class, type).getType());
        if (result.getError_code() != 0) {
            throw new IDMException(result.getError_mess());
        }
        // When data is absent, as with Void, this returns null.
        return result.getData();
    }
}
