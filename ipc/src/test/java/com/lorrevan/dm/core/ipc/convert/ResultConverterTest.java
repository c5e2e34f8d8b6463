/*
 * Covers successful conversion: data returned for code 0 and null when data is missing. Also
 * covers Gson's JsonSyntaxException passing through unwrapped for malformed input.
 */
package com.lorrevan.dm.core.ipc.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;

public class ResultConverterTest {

    @Test
    public void answersTheDataOfASuccess() throws Exception {
        assertEquals(Boolean.TRUE, ResultConverter.convert("{\"error_code\":0,\"data\":true}", Boolean.class));
        // Void with no data field yields null rather than an error.
        assertNull(ResultConverter.convert("{\"error_code\":0}", Void.class));
    }

    @Test(expected = JsonSyntaxException.class)
    public void badJsonLeavesAsGsonsException() throws Exception {
        ResultConverter.convert("{\"error_code\":0,\"data\":[}", Boolean.class);
    }
}
