/*
 * Checks each vendor task and the refusal paths against a fresh MockWebServer, serving the start
 * data and the audio from queued responses and matching the strings readAloud returns.
 */
package com.valvorio.reader.tsdq;

import static org.junit.Assert.*;

import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TtsTest {
    private static MockWebServer server = new MockWebServer();

    @Test
    public void eachVendorReads() throws Exception {
        // Each case holds vendor, vendorCode, expected audio type and the end of the expected
        // request line, and voice "4" with text "a&b" become per-vendor parameters carrying
        // "a%26b".
        for (String c : new String[]{"iflytek t pcm appid=t&voice_name=4&text=a%26b",
                "soundAi t pcm appKey=t&speaker=4&text=a%26b", "baidu t pcm tok=t&per=4&tex=a%26b",
                "ali t pcm token=t&voice=4&text=a%26b", "file-cache http://c/ mp3 c/b96e7bda9c9feee3259b177bd456b0a5.mp3"}) {
            String[] v = c.split(" ");
            assertEquals("session s: 3 bytes " + v[2] + ", success", read("4", "a&b", start(v[0], v[1]),
                    new MockResponse().setHeader("sid", "s").setBody("abc")));
            // Of the three recorded requests, the first is skipped, the second is the audio fetch
            // and the third must mention the vendor.
            server.takeRequest();
            assertTrue(server.takeRequest().getRequestLine().endsWith(v[3] + " HTTP/1.1"));
            assertTrue(server.takeRequest().getBody().readUtf8().contains(v[0]));
        }
    }

    @Test
    public void refusalsAndRetries() throws Exception {
        MockResponse drop = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        // Three dropped connections give an error answer after exactly three requests.
        assertTrue(read("v", "a", drop, drop, drop).contains("error"));
        assertEquals(3, server.getRequestCount());
        // The third attempt answers, and the result echoes "Ali", which only the nothing-to-read
        // message does.
        assertTrue(read("v", "a", drop, drop, start("Ali", "t")).contains("Ali"));
        // A voice code that is not a number, and below it empty text, also get nothing to read.
        assertTrue(read("abc", "a", start("baidu", "t")).contains("nothing"));
        assertTrue(read("v", "", start("ali", "t")).contains("nothing"));
        assertTrue(read("v", "a", start("ali", "t"), new MockResponse().setResponseCode(401))
                .endsWith("fail java.io.IOException: HTTP 401"));
    }

    // a server for each read, so that a late report takes no answer meant for another
    private String read(String voiceCode, String text, MockResponse... answers) throws Exception {
        server.shutdown();
        server = new MockWebServer();
        // The port differs for each new server, so it is set again before every read.
        System.setProperty("http.proxyPort", "" + server.getPort());
        java.util.List.of(answers).forEach(server::enqueue);
        return ReadAloudExample.readAloud(voiceCode, text, "b", 1);
    }

    private static MockResponse start(String vendor, String vendorCode) {
        return new MockResponse().setBody("{vendor:'" + vendor + "',vendorCode:'" + vendorCode + "'}");
    }
}
