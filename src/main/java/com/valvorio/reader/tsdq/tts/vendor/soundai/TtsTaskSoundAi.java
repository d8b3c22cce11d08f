package com.valvorio.reader.tsdq.tts.vendor.soundai;

import com.valvorio.reader.tsdq.tts.vendor.HttpTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskSoundAi extends HttpTtsTask {
    public TtsTaskSoundAi(OkHttpClient client, String voiceCode, String vendorCode) {
        super(client, "soundAi", text -> query("http://api.soundai.com/v1/tts",
                "appKey", vendorCode, "speaker", voiceCode, "format", "pcm", "text", text));
    }
}
