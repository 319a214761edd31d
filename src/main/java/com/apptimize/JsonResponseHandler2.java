package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class JsonResponseHandler2 implements Callback3<JSONObject> {
    final /* synthetic */ RequestRunner outer;
    private static final String[] STRINGS = new String[7];

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    JsonResponseHandler2(RequestRunner request) {
        this.outer = request;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    @Override // com.apptimize.Callback3
    public void onResponse(JSONObject response, HttpURLConnection connection) {
        if (STRINGS[3].equals(response.optString(STRINGS[4]))) {
            this.outer.parent.parent.acknowledged.set(true);
            LogHelper.info(NetworkClient.TAG, STRINGS[5]);
            if (!LazyValue.debug) {
                return;
            }
        }
        LogHelper.warn(NetworkClient.TAG, STRINGS[2] + response.toString());
    }

    @Override // com.apptimize.Callback3
    public void onStarted() {
        LogHelper.verbose(NetworkClient.TAG, STRINGS[0]);
    }

    @Override // com.apptimize.Callback3
    public void onFinished() {
        LogHelper.verbose(NetworkClient.TAG, STRINGS[6]);
    }

    @Override // com.apptimize.Callback3
    public void onFailed() {
        LogHelper.debug(NetworkClient.TAG, STRINGS[1]);
    }
}
