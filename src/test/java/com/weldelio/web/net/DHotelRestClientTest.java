package com.weldelio.web.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldelio.web.AppTestSupport;
import com.weldelio.web.util.CachedResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DHotelRestClientTest extends AppTestSupport {
    /**
     * Callbacks arrive on other threads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    private DHotelResponseHandler recorder() {
        return new DHotelResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                calls.add("success " + response.optString("room"));
            }

            @Override
            public void onCacheSuccess(JSONObject response) {
                calls.add("cache " + response.optString("room"));
            }

            @Override
            public void onFailure(Throwable e) {
                calls.add("failure");
            }
        };
    }

    private void post(String room) {
        DHotelRequestParams params = new DHotelRequestParams();
        params.put("room", room);
        DHotelRestClient.post(RuntimeEnvironment.getApplication(), "rooms", params, recorder());
    }

    @Test
    public void postHandsTheJsonToOnSuccessAndTheKeptResponseToOnCacheSuccess() throws Exception {
        answer("rooms", "{\"room\":\"101\"}");
        post("101");
        await(10, () -> calls.size() == 1);
        assertEquals("success 101", calls.get(0));
        // The server records each POST as its name and form map.
        assertTrue(server.received.contains("rooms {room=101}"));

        answer("rooms", "{\"room\":\"102\"}");
        // Repeating the same parameters first hands back the kept "101" answer, already there
        // without any wait. The fresh answer follows.
        post("101");
        assertEquals("cache 101", calls.get(1));
        await(10, () -> calls.size() == 3);
        assertEquals("success 102", calls.get(2));

        // other parameters: nothing kept
        post("103");
        await(10, () -> calls.size() == 4);
        // New parameters give only one network success, so the count goes from 3 to 4.
        assertEquals("success 102", calls.get(3));
    }

    @Test
    public void anAnswerStillReachesAHandlerOnlyThePostHeldAfterAGarbageCollection() throws Exception {
        answer("rooms", "{\"room\":\"104\"}");
        post("104");
        long end = System.currentTimeMillis() + 10000;
        while (!server.received.contains("rooms {room=104}") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        System.gc();
        await(10, () -> calls.size() == 1);
        assertEquals("success 104", calls.get(0));
    }

    @Test
    public void aKeptResponseWithoutTextGivesNoJson() {
        // A kept response without text gives null rather than throwing.
        assertNull(new CachedResponse(null, 0).response());
    }

    @Test
    public void postToAClosedPortEndsInOnFailure() {
        server.stop();
        post("101");
        await(30, () -> !calls.isEmpty());
        assertEquals("failure", calls.get(0));
        // A failed post calls back exactly once, with no cache call before it.
        assertEquals(1, calls.size());
    }
}
