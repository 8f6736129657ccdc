/*
 * Checks how JsonCallback.convertResponse turns a canned 200 reply into an LzyResponse. The "data"
 * array stays an untyped fastjson JSONArray whatever the type argument names. An error meta is
 * handed back instead of failing, and an empty body gives null.
 */
package com.lordedex.pharmacy.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lordedex.pharmacy.model.LzyResponse;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    /**
     * The request URL only satisfies OkHttp's builder, which will not build a Response without a
     * request. The body is sent as application/json.
     */
    private static Response reply(String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/jyb-app/companies").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
    }

    @Test
    public void arrayDataStaysUntypedWhateverTSays() throws Throwable {
        // The empty braces make an anonymous subclass, so the type argument is kept in its generic
        // superclass rather than erased.
        JsonCallback<LzyResponse<JSONObject>> callback = new JsonCallback<LzyResponse<JSONObject>>() {
        };
        LzyResponse<?> body = callback.convertResponse(reply(
                "{\"meta\":{\"code\":\"SUCCESS\",\"msg\":\"ok\"},\"data\":[{\"id\":7,\"branch_id\":3,\"name\":\"A\"}]}"));
        assertEquals("SUCCESS", body.meta.getString("code"));
        Object data = body.data;
        // The type argument names JSONObject, yet a JSON array in "data" arrives as a JSONArray,
        // not as a converted object.
        assertTrue(data instanceof JSONArray);
        assertEquals(7, ((JSONArray) data).getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void errorMetaIsReturnedAndEmptyBodyGivesNull() throws Throwable {
        // A raw LzyResponse is used here, since only meta and a null data are read.
        JsonCallback<LzyResponse> callback = new JsonCallback<LzyResponse>() {
        };
        LzyResponse body = callback.convertResponse(reply(
                "{\"meta\":{\"code\":\"PARAMETER_ERROR\",\"msg\":\"手机号格式不正确\"},\"data\":null}"));
        assertEquals("PARAMETER_ERROR", body.meta.getString("code"));
        assertEquals("手机号格式不正确", body.meta.getString("msg"));
        assertNull(body.data);

        // An empty body yields null rather than an exception or an empty LzyResponse.
        assertNull(callback.convertResponse(reply("")));
    }
}
