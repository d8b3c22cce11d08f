/*
 * Same prefix pattern asking for pcm: vendorCode fills appKey, voiceCode fills speaker, and the
 * encoded text follows the text parameter.
 */
package com.valvorio.reader.tsdq.tts.vendor.soundai;

import com.valvorio.reader.tsdq.tts.vendor.HttpTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskSoundAi extends HttpTtsTask {
    public TtsTaskSoundAi(OkHttpClient client, String voiceCode, String vendorCode) {
        super(client, "soundAi", "http://api.soundai.com/v1/tts?format=pcm&appKey=" + vendorCode
                + "&speaker=" + voiceCode + "&text=");
    }
}
