package com.cyrorex.practicespeakingenglish;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * State shared between the activity and the fragments, and the HTTP call of the online sync.
 */
public class Common {
    public enum Behaviors { Words_search, Words_compare, Talking_listen }

    // Set before the recognizer starts, read by MainActivity.onActivityResult.
    public static Behaviors behavior;
    public static boolean isVoiceEnable = false;
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * POSTs the params form-encoded and returns the answer's body, or "" when the call fails or
     * the answer is not HTTP 200.
     */
    public static String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        String response = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (postData.length() > 0) postData.append('&');
                postData.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            OutputStream os = conn.getOutputStream();
            os.write(postData.toString().getBytes("UTF-8"));
            os.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
            }
        } catch (IOException e) {
            Log.d(">>>>>>>>>>", "performPostCall: " + e);
        }
        return response;
    }
}
