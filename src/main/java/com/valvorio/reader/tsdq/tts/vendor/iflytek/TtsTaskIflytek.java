/*
 * Same prefix pattern: vendorCode fills appid, voiceCode fills voice_name, and the encoded text is
 * appended after the text parameter.
 */
package com.valvorio.reader.tsdq.tts.vendor.iflytek;

import com.valvorio.reader.tsdq.tts.vendor.HttpTtsTask;

import okhttp3.OkHttpClient;

public class TtsTaskIflytek extends HttpTtsTask {
    public TtsTaskIflytek(OkHttpClient client, String voiceCode, String vendorCode) {
        super(client, "iflytek", "http://api.xfyun.cn/v1/service/v1/tts?aue=raw&appid=" + vendorCode
                + "&voice_name=" + voiceCode + "&text=");
    }
}
