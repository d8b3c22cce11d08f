/*
 * Reports each text-to-speech task to a remote logging endpoint as an asynchronous JSON POST and
 * only logs the outcome. Every report goes through one static HTTP client and one shared,
 * stateless callback, so calls need no setup or ordering and can come from any thread.
 */
package com.valvorio.reader.tsdq.statistic;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StatisticCenter {

    /**
     * Only the connect timeout is shortened to 4 seconds. Read and write timeouts keep the library
     * defaults.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .build();
    private static final String tag = "StatisticCenter";

    /**
     * One instance serves every report because it keeps no per-request state. Results are only
     * logged and never reach the caller of reportTtsTask.
     */
    private static final Callback generalCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.d(tag, "report fail: " + call.request().url());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Log.d(tag, "report result: " + call.request().url() + ", " + response.code());
            // Closing the response releases its body and connection back to the client's pool.
            // Nothing else reads this response.
            response.close();
        }
    };

    public static void reportTtsTask(String bookId, int chapterId, String vendor, String vendorCode, String voiceCode) {
        Log.d(tag, "tts task for (" + bookId + ", " + chapterId + ") with " + vendor + ":" + voiceCode);
        JSONObject object = new JSONObject();
        object.put("bookId", bookId);
        object.put("chapterId", chapterId);
        object.put("vendor", vendor);
        object.put("vendorCode", vendorCode);
        object.put("voiceCode", voiceCode);
        // The client's wall-clock send time, in epoch milliseconds, not the time the task ran.
        object.put("time", System.currentTimeMillis());
        Request request = new Request.Builder()
                .url("http://www.tts-server.example/api/tts/v2/log/tts_task")
                .header("pName", "com.valvorio.reader.xszssq")
                .header("vCode", String.valueOf(31))
                .method("POST", RequestBody.create(object.toJSONString(), MediaType.parse("application/json")))
                .build();
        // Returns at once. A failed report is logged and dropped, with no retry.
        client.newCall(request).enqueue(generalCallback);
    }
}
