package com.valvorio.reader.tsdq.tts.vendor.cache;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.vendor.HttpTtsTask;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okio.ByteString;

/**
 * Fetches audio that the backend holds already: vendorCode is the cache's base url, the file is
 * named by the md5 of the text.
 */
public class TtsTaskCache extends HttpTtsTask {
    public TtsTaskCache(OkHttpClient client, String vendorCode) {
        super(client, "file-cache",
                text -> HttpUrl.get(vendorCode + ByteString.encodeUtf8(text).md5().hex() + ".mp3"));
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.mp3;
    }
}
