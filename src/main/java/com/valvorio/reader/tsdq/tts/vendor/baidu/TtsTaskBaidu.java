/*
 * Same prefix pattern with an int voice code: vendorCode fills tok, voiceCode fills per, and the
 * encoded text is appended as tex.
 */
package com.valvorio.reader.tsdq.tts.vendor.baidu;

import com.valvorio.reader.tsdq.tts.vendor.HttpTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskBaidu extends HttpTtsTask {
    public TtsTaskBaidu(OkHttpClient client, int voiceCode, String vendorCode) {
        super(client, "baidu", "http://tsn.baidu.com/text2audio?aue=4&tok=" + vendorCode + "&per=" + voiceCode
                + "&tex=");
    }
}
