package com.zennera.geofencing.lib_zennera.javaz.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennera.geofencing.core.objects.IdObject;
import com.zennera.geofencing.core.objects.Plan;
import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.core.parsers.WebListIdObjectParser;
import com.zennera.geofencing.core.parsers.WebPlanParser;
import com.zennera.geofencing.core.parsers.WebResultTagParser;
import com.zennera.geofencing.lib_zennera.javaz.object.ResponseData;
import com.zennera.geofencing.lib_zennera.javaz.web.parsers.WebResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Replies as the server sends them, through the parsers the app hands to its callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsersTest {

    private static <T> WebResult<T> parse(WebResultParser<T> parser, String body, int code) {
        // The parser works from the body and the HTTP code alone, with no network.
        return parser.parse(new ResponseData(body, code));
    }

    @Test
    public void tagsReplyGivesLowerCaseTagsFromData() {
        // The tag code "04A1B2" in the reply must come out in lower case.
        WebResult<List<Tag>> result = parse(new WebResultParser<>(new WebResultTagParser()),
                "{\"data\":[{\"ID\":\"7\",\"Tag\":\"04A1B2\",\"Lat\":\"24.7\",\"Lng\":\"46.6\"}]}", 200);

        assertTrue(result.successful);
        assertEquals(1, result.result.size());
        assertEquals("04a1b2", result.result.get(0).code);
        assertEquals("7", result.result.get(0).id);
    }

    @Test
    public void planAndListRepliesFillTheirObjects() {
        WebResult<List<Plan>> plans = parse(new WebResultParser<>(new WebPlanParser()),
                "{\"data\":[{\"ID\":2,\"Name\":\"Business\",\"Description\":\"Up to 50\",\"MaxEmployees\":50,"
                        + "\"Price\":100,\"DiscountRate\":0.25,\"IsRealTime\":1,\"Period\":12,\"Trial\":14}]}", 200);
        assertEquals(2, plans.result.get(0).getPlanId());
        assertEquals("Business", plans.result.get(0).getPlanName());
        assertEquals(75.0, plans.result.get(0).getDiscountedPrice(), 0.001);
        assertEquals(14, plans.result.get(0).getTrial());

        WebResult<List<IdObject>> countries = parse(new WebResultParser<>(new WebListIdObjectParser()),
                "{\"data\":[{\"ID\":1,\"Name\":\"Jordan\"},{\"ID\":2,\"Name\":\"Lebanon\"}]}", 200);
        assertEquals(2, countries.result.size());
        assertEquals(2, countries.result.get(1).getRecordId());
        // toString gives the Name field.
        assertEquals("Lebanon", countries.result.get(1).toString());
    }

    @Test
    public void errorReplyKeepsTheServersCodeAndMessage() {
        WebResult<List<Tag>> result = parse(new WebResultParser<>(new WebResultTagParser()),
                "{\"code\":99991,\"message\":\"Unknown employee code\"}", 400);

        assertFalse(result.successful);
        // On failure the result is an empty list, not null.
        assertTrue(result.result.isEmpty());
        assertEquals(99991, result.getSqlResult().resultCode);
        assertEquals("Unknown employee code", result.getSqlResult().message);
    }
}
