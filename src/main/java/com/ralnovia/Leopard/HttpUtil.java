/*
 * Sends a UTF-8 string as a POST body and reads the reply as text, and offers helpers that read
 * typed values out of a JSONObject. openHttpConnection writes param, requires HTTP 200, and copies
 * the decoded reply into the caller's StringBuilder. It reports failure only through its return
 * value, since every exception is printed and swallowed. The JSON helpers return 0 or null when a
 * key is missing or can't be read as the asked type, so a caller can't tell a stored 0 from an
 * absent key.
 */
package com.ralnovia.Leopard;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Returns the HTTP status, or 0 when the request fails before a status is read, for example on
	 * a bad URL or a connect timeout. The response builder is cleared and filled only on 200. For
	 * example, a 404 returns 404 with the builder untouched, and a read timeout while reading a
	 * 200 body returns 200 with the builder also untouched.
	 */
	public static int openHttpConnection(String url, String param, StringBuilder response)
    {
        int responseCode = 0;
        HttpURLConnection conn = null; //连接对象
        try
        {
            // 初始化连接
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream can be called to send the body.
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Accept", "*/*");
            conn.setConnectTimeout(5000); //设置连接超时
            conn.setReadTimeout(5000); //设置读取超时
            conn.setRequestMethod("POST");

            // 发送数据
            OutputStream os = conn.getOutputStream();

            // A null param throws here; the catch turns that into a return of 0.
            ByteArrayInputStream bis = new ByteArrayInputStream(param.getBytes("UTF-8"));
            byte[] data = new byte[1024 * 4];
            int count = -1;
            // Copies the body in 4 KB chunks, reusing the same buffer later for the reply.
            while ((count = bis.read(data, 0, 1024 * 4)) != -1) {
                os.write(data, 0, count);
                os.flush();
            }
            // The output stream is closed before getResponseCode, so the whole body is sent before
            // the status is read.
            os.close();
            bis.close();

            // 获取返回码
            responseCode = conn.getResponseCode();
            // Any status other than 200, including 201 or 204, jumps to the catch, so the body is
            // never read for it.
            if(responseCode != HttpURLConnection.HTTP_OK)
                throw new Exception("responseCode: " + String.valueOf(responseCode));
            //返回数据
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream is = new BufferedInputStream(conn.getInputStream());
            while ((count = is.read(data, 0, 1024 * 4)) != -1)
                bos.write(data, 0, count);
            byte[] bytes = bos.toByteArray();
            // The body is decoded only after all bytes are collected, so a multi-byte UTF-8
            // character split across two 4 KB reads still decodes correctly.
            String responseText= new String(bytes, "utf-8");

            // A null builder lets a caller ask only for the status code.
            if(response != null){
                response.setLength(0);
                response.append(responseText);
            }
            bos.close();
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            //关闭连接
            if (conn != null) {
                // Runs on both success and failure, so the connection is always released.
                conn.disconnect();
            }
        }

        return responseCode;
    }

	/**
	 * Returns 0 both for a missing key and for a value that can't be read as a long.
	 */
	public static long jsonGetLong(JSONObject param, String key_name) {
		long val = 0;
		try {
			val = param.getLong(key_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	public static int jsonGetInt(JSONObject param, String key_name) {
		int val = 0;
		try {
			val = param.getInt(key_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Returns null rather than throwing when the key is missing.
	 */
	public static String jsonGetString(JSONObject param, String key_name) {
		String val = null;
		try {
			val = param.getString(key_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	public static JSONArray jsonGetArray(JSONObject param, String key_name) {
		JSONArray val = null;
		try {
			val = param.getJSONArray(key_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}
}
