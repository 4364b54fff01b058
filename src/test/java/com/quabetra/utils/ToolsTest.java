/*
 * Checks the helpers a room join reads its replies with. parseJsonResponse returns a JSON object
 * only for a 200 reply whose body parses. jsonToMap, with toInt and toBoolean, keeps numbers,
 * booleans and strings as they arrived.
 */
package com.quabetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The reply and property rules that a room join reads its answers through. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Builds a reply in memory, for any status code and body, with no network call.
     */
    private static Response reply(int code, String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/ClientAPI/checkroom").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
    }

    @Test
    public void onlyASuccessfulJsonObjectReplyIsParsed() throws Exception {
        JSONObject ok = Tools.parseJsonResponse(reply(200, "{\"result\":0,\"room\":{\"serial\":\"123\"}}"));
        assertEquals(0, ok.getInt("result"));
        assertEquals("123", ok.getJSONObject("room").getString("serial"));
        // A 500 gives null even with a valid body, and a 200 whose body is not JSON gives null
        // rather than throwing.
        assertNull(Tools.parseJsonResponse(reply(500, "{\"result\":0}")));
        assertNull(Tools.parseJsonResponse(reply(200, "not json")));
    }

    @Test
    public void propertiesKeepTheirJsonTypes() {
        HashMap<String, Object> map = Tools.jsonToMap("{\"publishstate\":3,\"candraw\":true,\"nickname\":\"n\"}");
        assertEquals(3, Tools.toInt(map.get("publishstate")));
        assertTrue(Tools.toBoolean(map.get("candraw")));
        assertEquals("n", map.get("nickname"));
        // toBoolean of a string is false, and malformed JSON yields an empty map rather than an
        // exception.
        assertFalse(Tools.toBoolean(map.get("nickname")));
        assertTrue(Tools.jsonToMap("{broken").isEmpty());
    }
}
