package com.valvorio.reader.tsdq;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.valvorio.reader.tsdq.statistic.StatisticCenter;
import com.valvorio.reader.tsdq.tts.TtsFactory;
import com.valvorio.reader.tsdq.tts.TtsFactory.*;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.*;

import okhttp3.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TtsTest implements TtsTaskListener {
    @Rule
    public MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> ends = new LinkedBlockingQueue<>();
    private String heard = "";
    private AudioType type;

    @Before
    public void proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    @Test
    public void startDataIsRetriedTwice() throws Exception {
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        }
        server.enqueue(new MockResponse().setBody("{}"));
        Callback callback = new Callback() {
            public void onFailure(Call call, IOException e) {
                ends.add("failure");
            }

            public void onResponse(Call call, Response response) throws IOException {
                ends.add(response.body().string());
            }
        };
        TtsFactory.getStartData("v 1", callback);
        assertEquals("failure", ends.poll(9, TimeUnit.SECONDS));
        assertEquals(3, server.getRequestCount());
        assertEquals("GET http://www.tts-server.example/api/tts/v2/start?voiceCode=v%201 HTTP/1.1",
                server.takeRequest().getRequestLine());
        TtsFactory.getStartData("v 1", callback);
        assertEquals("{}", ends.poll(9, TimeUnit.SECONDS));
        assertEquals(6, server.getRequestCount());
    }

    @Test
    public void eachVendorSpeaks() throws Exception {
        String[][] cases = {
                {"iflytek", "v", "t", "api.xfyun.cn/v1/service/v1/tts?appid=t&voice_name=v&aue=raw&text=a%20b", "pcm"},
                {"soundAi", "v", "t", "api.soundai.com/v1/tts?appKey=t&speaker=v&format=pcm&text=a%20b", "pcm"},
                {"baidu", "4", "t", "tsn.baidu.com/text2audio?tok=t&per=4&aue=4&tex=a%20b", "pcm"},
                {"ali", "v", "t", "nls-gateway-cn-shanghai.aliyuncs.com/stream/v1/tts?token=t&voice=v&format=pcm&text=a%20b", "pcm"},
                {"file-cache", "v", "http://c.example/", "c.example/0cc9cd4dd26c5137b675a0d819cb9ab0.mp3", "mp3"},
        };
        String audio = "0123456789".repeat(2000);
        for (String[] c : cases) {
            TtsTask task = TtsFactory.createTask(c[0], c[1], c[2]);
            assertEquals(c[0], task.getVendor());
            assertEquals("success false", speak(task, new MockResponse()
                    .setHeader("Content-Type", "audio/x").setHeader("sid", c[0]).setBody(audio)));
            assertEquals("GET http://" + c[3] + " HTTP/1.1", server.takeRequest().getRequestLine());
            assertEquals(c[0] + ":" + audio, heard);
            assertEquals(c[4], type.name());
        }
    }

    @Test
    public void refusalsEndInFail() throws Exception {
        assertNull(TtsFactory.createTask("Ali", "v", "t"));
        assertNull(TtsFactory.createTask("baidu", "abc", "t"));
        TtsTask task = TtsFactory.createTask("ali", "v", "t");
        assertFalse(task.start(this, ""));
        assertEquals("fail true", speak(task, new MockResponse().setResponseCode(401).setBody("{}")));
        assertEquals(1, server.getRequestCount());
        assertEquals("", heard);
    }

    @Test
    public void reportPostsTheTask() throws Exception {
        StatisticCenter.reportTtsTask("b1", 7, "ali", "t", "v");
        RecordedRequest request = server.takeRequest(9, TimeUnit.SECONDS);
        assertEquals("POST http://www.tts-server.example/api/tts/v2/log/tts_task HTTP/1.1",
                request.getRequestLine());
        assertEquals("com.valvorio.reader.xszssq", request.getHeader("pName"));
        Map<String, Object> body = JSON.parseObject(request.getBody().readUtf8());
        assertNotNull(body.remove("time"));
        assertEquals(JSON.parseObject("{bookId:'b1',chapterId:7,vendor:'ali',vendorCode:'t',voiceCode:'v'}"), body);
    }

    private String speak(TtsTask task, MockResponse response) throws Exception {
        server.enqueue(response);
        heard = "";
        assertTrue(task.start(this, "a b"));
        return ends.poll(9, TimeUnit.SECONDS);
    }

    public void onSessionId(String sessionId) {
        heard += sessionId + ":";
    }

    public void onAudio(byte[] audio, int offset, int length, AudioType audioType) {
        heard += new String(audio, offset, length);
        type = audioType;
    }

    // the status, and whether a cause came with it
    public void onEnd(TtsTaskStatus status, Throwable t) {
        ends.add(status + " " + (t != null));
    }
}
