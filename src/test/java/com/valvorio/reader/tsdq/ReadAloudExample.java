/*
 * Runs one read-aloud end to end: readAloud asks TtsFactory for start data, builds the named
 * vendor's task, starts it and blocks until it ends, then reports the read to StatisticCenter.
 * Every asynchronous callback posts to one queue, so the caller takes the start answer first and
 * the end status second.
 */
package com.valvorio.reader.tsdq;

import com.alibaba.fastjson.JSONObject;
import com.valvorio.reader.tsdq.statistic.StatisticCenter;
import com.valvorio.reader.tsdq.tts.TtsFactory;
import com.valvorio.reader.tsdq.tts.TtsFactory.*;

import java.io.IOException;
import java.util.concurrent.*;

import okhttp3.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudExample implements Callback, TtsTaskListener {
    /**
     * Besides carrying answers, the queue's add and take make sessionId and bytes, written on
     * callback threads, visible to the thread that reads them.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private String sessionId;
    private int bytes;

    @Test
    public void run() throws Exception {
        System.out.println(readAloud(System.getProperty("voiceCode"), System.getProperty("text"),
                System.getProperty("bookId"), Integer.getInteger("chapterId", 0)));
        Thread.sleep(500);
    }

    public static String readAloud(String voiceCode, String text, String bookId, int chapterId) throws Exception {
        ReadAloudExample app = new ReadAloudExample();
        TtsFactory.getStartData(voiceCode, app);
        // A failed start posts a JSON object holding only an error key, so vendor and vendorCode
        // read as null here.
        JSONObject data = (JSONObject) app.answers.take();
        String vendor = data.getString("vendor"), vendorCode = data.getString("vendorCode");
        TtsTask task = TtsFactory.createTask(vendor, voiceCode, vendorCode);
        if (task == null || !task.start(app, text)) {
            return "nothing to read: " + data;
        }
        Object status = app.answers.take();
        // Reached only after the task has ended, so failed reads are reported too, but reads that
        // never started are not.
        StatisticCenter.reportTtsTask(bookId, chapterId, vendor, vendorCode, voiceCode);
        return "session " + app.sessionId + ": " + app.bytes + " bytes " + task.getAudioType() + ", " + status;
    }

    public void onFailure(Call call, IOException e) {
        answers.add(new JSONObject().fluentPut("error", e.toString()));
    }

    public void onResponse(Call call, Response response) throws IOException {
        answers.add(JSONObject.parseObject(response.body().string()));
    }

    public void onSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void onAudio(byte[] audio, int offset, int length, AudioType type) {
        bytes += length;
    }

    public void onEnd(TtsTaskStatus status, Throwable t) {
        // Success with no error posts the bare status, while a failure posts a string such as
        // "fail java.io.IOException: HTTP 401".
        answers.add(t == null ? status : status + " " + t);
    }
}
