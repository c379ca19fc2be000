/*
 * Finds the device's outward IPv4 address by fetching lookup addresses listed in a string-array
 * resource, and posts report text to a fixed address. Both go through request, which does a
 * blocking HTTP GET, or a UTF-8 POST when a body is given, and returns only the first line of the
 * answer. An IOException is logged and then turned into an empty result, or into nothing, so
 * callers never see it. reportLocLac reads its address through BaseApplication, so
 * BaseApplication.onCreate must have run first.
 */
package com.hy.mainui;

import android.content.Context;
import android.util.Log;

import cn.hycalendar.mainui.R;

import com.hymodule.common.base.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPUtil {

    /**
     * Matches four runs of one to three digits joined by dots, with no range check on each run.
     */
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    /**
     * The outward IPv4 address told by the lookup address at index, else by the next ones; empty past the last.
     */
    public static String getOutNetIP(Context context, int index) {
        String[] urls = context.getResources().getStringArray(R.array.ip_lookup_urls);
        // An index at or past urls.length skips the loop and gives the empty string. A lookup that
        // fails or has no match moves on to the next address.
        for (int i = index; i < urls.length; i++) {
            try {
                Matcher matcher = IPV4.matcher(request(urls[i], null));
                // find searches anywhere in the line, so text around the address is ignored.
                if (matcher.find()) {
                    return matcher.group();
                }
            } catch (IOException e) {
                Log.w("IPUtil", "获取ip失败 " + urls[i], e);
            }
        }
        return "";
    }

    public static void reportLocLac(String text) {
        try {
            // The body is sent as a POST, and the answer line is read to complete the exchange,
            // then dropped.
            request(BaseApplication.getInstance().getString(R.string.report_url), text);
        } catch (IOException e) {
            Log.w("IPUtil", "上报失败", e);
        }
    }

    // GET, or POST of body when there is one; gives the answer's first line.
    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            // readLine gives null on an empty answer, and String.valueOf turns that into the text
            // "null". Callers therefore always get a non-null string, which then has no address in
            // it.
            return String.valueOf(reader.readLine());
        }
    }
}
