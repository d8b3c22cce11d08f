/*
 * Speaks text through an HTTP endpoint: a subclass fixes the URL prefix, start appends the encoded
 * text and sends one asynchronous GET, and the whole response body reaches the listener as one
 * audio chunk. The listener gets an optional session id, then the audio, then onEnd with success,
 * while transport errors and non-2xx statuses both end in onEnd with fail.
 */
package com.valvorio.reader.tsdq.tts.vendor;

import android.net.Uri;

import com.valvorio.reader.tsdq.tts.TtsFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpTtsTask implements TtsFactory.TtsTask {
    private final OkHttpClient client;
    private final String vendor;
    protected final String urlPrefix;

    protected HttpTtsTask(OkHttpClient client, String vendor, String urlPrefix) {
        this.client = client;
        this.vendor = vendor;
        this.urlPrefix = urlPrefix;
    }

    /**
     * Uri.encode percent-escapes the text, so "a&b" becomes "a%26b" and cannot start a new query
     * parameter.
     */
    protected String url(String text) {
        return urlPrefix + Uri.encode(text);
    }

    @Override
    public String getVendor() {
        return vendor;
    }

    @Override
    public TtsFactory.AudioType getAudioType() {
        return TtsFactory.AudioType.pcm;
    }

    @Override
    public boolean start(TtsFactory.TtsTaskListener listener, String text) {
        // Empty or null text sends no request and returns false, so the listener hears nothing.
        if (text == null || text.isEmpty()) {
            return false;
        }
        client.newCall(new Request.Builder().url(url(text)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onEnd(TtsFactory.TtsTaskStatus.fail, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] audio = response.body().bytes();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String sid = response.header("sid");
                    if (sid != null) {
                        listener.onSessionId(sid);
                    }
                    listener.onAudio(audio, 0, audio.length, getAudioType());
                    listener.onEnd(TtsFactory.TtsTaskStatus.success, null);
                } catch (IOException e) {
                    // A bad status joins the transport-error path, so a 401 gives onEnd(fail,
                    // IOException "HTTP 401").
                    onFailure(call, e);
                }
            }
        });
        return true;
    }
}
