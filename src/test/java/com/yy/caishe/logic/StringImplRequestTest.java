/*
 * Feeds raw bodies straight into StringImplRequest.parseNetworkResponse, with no queue or network
 * involved. It checks how the BaseRequest envelope comes out: status as text, data as empty text
 * when it is missing or null, and a non-JSON body as a ParseError.
 */
package com.yy.caishe.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Response;
import com.yy.caishe.logic.model.BaseRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The envelope as the callers read it: status and data as text, never null. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // several tests in one process: a plain host, not LikeAPP
public class StringImplRequestTest {

    private static Response<BaseRequest> parse(String body) throws Exception {
        // Wraps the body as a 200 response with no headers. Only parseNetworkResponse is called,
        // so the URL is never requested.
        return new StringImplRequest("http://api.example/x", null)
                .parseNetworkResponse(new NetworkResponse(200, body.getBytes("UTF-8"), null));
    }

    @Test
    public void aMissingOrNullDataIsEmptyText() throws Exception {
        BaseRequest refused = parse("{\"status\":300,\"message\":\"已在黑名单\"}").result;
        assertEquals("300", refused.getStatus());
        assertEquals("已在黑名单", refused.getMessage());
        // A body with no data key still gives empty text. The next line shows that an explicit
        // JSON null gives the same.
        assertEquals("", refused.getData());
        assertEquals("", parse("{\"status\":555,\"data\":null}").result.getData());
    }

    @Test
    public void aBodyThatIsNoEnvelopeIsAnError() throws Exception {
        Response<BaseRequest> response = parse("<html>");
        assertTrue(response.errorDetail instanceof ParseError);
    }
}
