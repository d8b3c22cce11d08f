package com.valvorio.reader.tsdq.tts.vendor;

import android.text.TextUtils;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTask;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskListener;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the audio for a text with one GET and hands it on in chunks.
 */
public abstract class HttpTtsTask implements TtsTask {
    private final OkHttpClient client;
    private final String vendor;
    private final Function<String, HttpUrl> url;

    protected HttpTtsTask(OkHttpClient client, String vendor, Function<String, HttpUrl> url) {
        this.client = client;
        this.vendor = vendor;
        this.url = url;
    }

    // params: name, value, name, value...
    protected static HttpUrl query(String url, String... params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (int i = 0; i < params.length; i += 2) {
            builder.addQueryParameter(params[i], params[i + 1]);
        }
        return builder.build();
    }

    @Override
    public String getVendor() {
        return vendor;
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.pcm;
    }

    @Override
    public boolean start(TtsTaskListener listener, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        client.newCall(new Request.Builder().url(url.apply(text)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onEnd(TtsTaskStatus.fail, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    MediaType type = response.body().contentType();
                    if (!response.isSuccessful() || type == null || !"audio".equals(type.type())) {
                        throw new IOException("no audio: " + response.code() + " " + type);
                    }
                    String sid = response.header("sid");
                    if (sid != null) {
                        listener.onSessionId(sid);
                    }
                    InputStream in = response.body().byteStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        listener.onAudio(buffer, 0, n, getAudioType());
                    }
                    listener.onEnd(TtsTaskStatus.success, null);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
        return true;
    }
}
