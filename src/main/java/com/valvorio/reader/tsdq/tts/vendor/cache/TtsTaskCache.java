/*
 * Fetches prerecorded audio: vendorCode is the whole URL prefix, the text itself is never sent,
 * only the hex MD5 of its UTF-8 bytes plus ".mp3", and the type is reported as mp3.
 */
package com.valvorio.reader.tsdq.tts.vendor.cache;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.vendor.HttpTtsTask;

import okhttp3.OkHttpClient;
import okio.ByteString;

public class TtsTaskCache extends HttpTtsTask {
    public TtsTaskCache(OkHttpClient client, String vendorCode) {
        super(client, "file-cache", vendorCode);
    }

    @Override
    protected String url(String text) {
        return urlPrefix + ByteString.encodeUtf8(text).md5().hex() + ".mp3";
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.mp3;
    }
}
