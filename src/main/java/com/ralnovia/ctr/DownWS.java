/*
 * Fetches a URL on a background thread with GET or a form-encoded POST and hands the response text
 * to a FreedomCallback on the UI thread. A caller constructs it with a timeout and optional method
 * and body map, registers the callback with FreedomLoadTask, then executes it with the URL as the
 * first parameter. doInBackground returns the body or null, and onPostExecute turns that into a
 * "ready" or "fail" status.
 */
package com.ralnovia.ctr;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DownWS extends AsyncTask<String, Void, String>
{
    /**
     * -1 leaves the connection's default timeouts in place; any other value sets both connect and
     * read timeouts in milliseconds.
     */
    private int timeOut = -1;
    private String method = "GET";
    private HashMap<String,String> bodies;

    public interface FreedomCallback
    {
        void dataLoaded(String s, String status);
    }
    private FreedomCallback dataCallback;

    public DownWS(int timeOut)
    {
        super();
        this.timeOut = timeOut;
    }

    public DownWS(int timeOut,String method,HashMap<String,String> bodies)
    {
        super();
        this.method = method;
        this.timeOut = timeOut;
        this.bodies = bodies;
    }

    public void FreedomLoadTask(FreedomCallback callback)
    {
        dataCallback = callback;
    }


    @Override
    protected String doInBackground(String... params)
    {
        String strData = null;
        HttpURLConnection con = null;
        InputStream is = null;
        OutputStream os = null;
        try
        {
            URL url = new URL(params[0]);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod(method);
            // Output is enabled only for POST; GET sends no body.
            con.setDoOutput(method.equals("POST"));
            if (timeOut != -1)
            {
                con.setReadTimeout(timeOut);
                con.setConnectTimeout(timeOut);
            }
            con.setRequestProperty("Connection","close");

            con.connect();

            if(method.equals("GET"))
            {

            }
            else
            {
                if (method.equals("POST"))
                {
                    if(bodies != null)
                    {
                        os = con.getOutputStream();
                        StringBuffer form = new StringBuffer();
                        Set<Map.Entry<String,String>> set = bodies.entrySet();
                        for (Map.Entry<String,String>entry : set)
                        {
                            // Each pair is URL-encoded as UTF-8 and followed by "&", so {"a":"x
                            // y"} is sent as "a=x+y&", trailing separator included.
                            form.append(URLEncoder.encode(entry.getKey(), "utf-8") + "=" + URLEncoder.encode(entry.getValue(), "utf-8") + "&");

                        }


                        os.write(form.toString().getBytes("utf-8"));
                    }
                }
            }

            // Only a 200 response is read; any other code leaves strData null and the callback
            // gets "fail".
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                is = con.getInputStream();
                InputStreamReader r = new InputStreamReader(is, "utf-8");
                BufferedReader br = new BufferedReader(r);
                StringBuffer sb = new StringBuffer();
                String line = null;
                // readLine drops line breaks, so a body "ab\ncd" becomes "abcd".
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }
                strData = sb.toString();
                br.close();
            }
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                    is = null;
                }
                if (os != null)
                {
                    os.close();
                    os = null;
                }
                if (con != null)
                {
                    con.disconnect();
                }
            } catch (IOException e2)
            {
            }
        }
        // Any exception during connect, write or read is swallowed, so the caller sees only a null
        // result, never the error.
        return strData;
    }

    @Override
    protected void onPostExecute(String s)
    {
        // Without a registered callback the result is dropped; a 200 response with an empty body
        // yields "" and counts as "ready".
        if (dataCallback != null)
        {
            if(s == null)
            {
                dataCallback.dataLoaded(null, "fail");
            }
            else
            {
                dataCallback.dataLoaded(s, "ready");
            }
        }
    }
}
