/*
 * Fetches per-voice start data from the TTS server, retrying failed network calls. It also turns a
 * vendor name into a vendor-specific TtsTask. Every task and the start-data request share one
 * static OkHttp client. The nested enum and interface types set the contract between a task and
 * its caller. start takes the text and a listener. The listener gets a session id, audio byte
 * ranges tagged pcm or mp3, and an end status with an optional throwable.
 */
package com.valvorio.reader.tsdq.tts;

import android.util.Log;

import com.valvorio.reader.tsdq.tts.vendor.ali.TtsTaskAlibaba;
import com.valvorio.reader.tsdq.tts.vendor.baidu.TtsTaskBaidu;
import com.valvorio.reader.tsdq.tts.vendor.cache.TtsTaskCache;
import com.valvorio.reader.tsdq.tts.vendor.iflytek.TtsTaskIflytek;
import com.valvorio.reader.tsdq.tts.vendor.soundai.TtsTaskSoundAi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TtsFactory {
    private static final String tag = "TtsFactory";
    private static final String serverUrl = "http://www.tts-server.example";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .build();

    /**
     * The caller's callback gets either the first HTTP response or the last network failure. It
     * owns any response it receives and must close it.
     */
    public static void getStartData(String voiceCode, Callback callback) {
        Request request = new Request.Builder()
                .url(String.format("%s/api/tts/v2/start?voiceCode=%s", serverUrl, voiceCode))
                .method("GET", null)
                .header("pName", "com.valvorio.reader.xszssq")
                .header("vCode", String.valueOf(31))
                .build();
        // retries a failed request up to two times before reporting the failure
        Callback newCallback = new Callback() {
            // Each getStartData call builds its own callback, so this counter belongs to that one
            // request. Retries re-enqueue this same callback, so it keeps counting across
            // attempts.
            private int retryTimes = 0;
            @Override
            public void onFailure(Call call, IOException e) {
                // Worked example: the first failure sets the count to 1 and the second sets it to
                // 2. The third failure finds 2, so doRetry returns false and the caller is told.
                // That makes three attempts in all.
                if (!doRetry()) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response is passed straight through, including error status codes. Only
                // network-level failures are retried.
                callback.onResponse(call, response);
            }

            private boolean doRetry() {
                if (retryTimes < 2) {
                    retryTimes++;
                    try {
                        // This sleep runs on the client's callback thread and blocks it for 200
                        // ms. If interrupted, it prints the stack trace and still retries.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A new Call is made because an OkHttp Call can run only once. The immutable
                    // Request is reused.
                    client.newCall(request).enqueue(this);
                    return true;
                }
                return false;
            }
        };
        client.newCall(request).enqueue(newCallback);
    }

    /**
     * Vendor names are matched exactly and case-sensitively. An unknown or null vendor returns
     * null, so callers must check the result.
     */
    public static TtsTask createTask(String vendor, String voiceCode, String vendorCode) {
        if ("iflytek".equals(vendor)) {
            return new TtsTaskIflytek(client, voiceCode, vendorCode);
        } else if ("soundAi".equals(vendor)) {
            return new TtsTaskSoundAi(client, voiceCode, vendorCode);
        } else if ("baidu".equals(vendor)) {
            try {
                // Only baidu needs a numeric voice code. For example, "4" becomes 4, while "abc"
                // is logged and yields null.
                int intVoiceCode = Integer.parseInt(voiceCode);
                return new TtsTaskBaidu(client, intVoiceCode, vendorCode);
            } catch (NumberFormatException e) {
                Log.d(tag, "baidu voice code invalid: " + voiceCode);
                return null;
            }
        } else if ("ali".equals(vendor)) {
            return new TtsTaskAlibaba(client, voiceCode, vendorCode);
        } else if ("file-cache".equals(vendor)) {
            // The file-cache task is built from the vendor code alone. The voice code is not
            // passed.
            return new TtsTaskCache(client, vendorCode);
        }
        return null;
    }

    public enum AudioType {
        pcm,
        mp3,
    }

    public interface TtsTaskListener {
        void onSessionId(String sessionId);
        /**
         * offset and length mark the valid bytes inside audio. The method may throw IOException
         * back to the task.
         */
        void onAudio(byte[] audio, int offset, int length, AudioType type) throws IOException;
        void onEnd(TtsTaskStatus status, Throwable t);
    }

    public enum TtsTaskStatus {
        loading,
        success,
        fail,
        cancel,
    }

    public interface TtsTask {
        String getVendor();
        AudioType getAudioType();
        boolean start(TtsTaskListener listener, String text);
    }
}
