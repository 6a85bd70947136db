/*
 * Runnable that sends one HTTP POST with an empty body to a fixed ping URL and ignores the reply.
 * sendPost does the work: it opens a URLConnection, sets the headers, writes the param string,
 * reads the whole response into one string and returns it. Any failure is logged and is not
 * rethrown.
 */
package com.drarivik.transfer.kmq.ping;

import com.drarivik.transfer.common.utils.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class PingTask implements Runnable {
    private static final String TAG = "ConnectLiebaoWifiTask";

    @Override
    public void run() {
        // Fixed endpoint; run discards the string that sendPost returns.
        String url = "http://ping.example:8735/api/ping";
        sendPost(url, "");
    }

    public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        // Starts empty, so the method returns an empty string rather than null when nothing is
        // read.
        String result = "";
        try {
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // setDoOutput(true) must come before getOutputStream. For an HTTP URL it also turns
            // the request into a POST.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            out.flush();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // readLine strips line terminators, so the lines are joined with no separator. For
            // example, a reply of "a\nb" becomes "ab".
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            Logger.d(TAG, "[sendPost] Failed to send for url => " + url);
        } finally {
            // PrintWriter.close throws no IOException, so this catch only covers closing the
            // reader.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
