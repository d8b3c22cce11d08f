/*
 * Builds the prefix from fixed query parameters, with vendorCode as the token and voiceCode as the
 * voice, and the encoded text ends the URL.
 */
package com.valvorio.reader.tsdq.tts.vendor.ali;

import com.valvorio.reader.tsdq.tts.vendor.HttpTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskAlibaba extends HttpTtsTask {
    public TtsTaskAlibaba(OkHttpClient client, String voiceCode, String vendorCode) {
        super(client, "ali", "http://nls-gateway-cn-shanghai.aliyuncs.com/stream/v1/tts?format=pcm&token="
                + vendorCode + "&voice=" + voiceCode + "&text=");
    }
}
