/*
 * Fetches a URL with an HTTP GET and returns the body as text or as a parsed fastjson object.
 * getJson delegates to get, and both signal a non-200 status by returning null rather than
 * throwing.
 */
package com.norlevio.bi.analysisreports.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class HttpUtil {


    /**
     * A null from get, meaning any non-200 status, passes straight through as null. Otherwise the
     * body must be a JSON object for parseObject.
     */
    public static JSONObject getJson(String url, String cs) throws ParseException, IOException {
        String r = get(url, cs);
        if (r == null) {
            return null;
        }
        return JSONObject.parseObject(r);
    }

    public static String get(String url, String cs) throws ParseException, IOException {
        // Each call builds its own client, so no connections are shared between calls.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpGet);
            // Redirects and error pages both return null here, and their bodies are never read.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            return EntityUtils.toString(entity, cs);
        } finally {
            // Runs on every exit path, including the early null return and exceptions, so each
            // client's connections are released.
            httpclient.getConnectionManager().shutdown();
        }

    }

}
