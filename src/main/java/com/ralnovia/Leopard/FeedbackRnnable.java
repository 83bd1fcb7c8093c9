/*
 * Builds one JSON report from the install id, the device id, the package name and, when one is
 * given, the fields of an ad show, then POSTs it to the address in the app's meta-data when run.
 * On HTTP 200 the answer is parsed and its code and msg are logged under the tag Leopard. Any
 * other status is logged as a failure and nothing more is done.
 */
package com.ralnovia.Leopard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs one report as JSON to the feedback address (meta-data LEOPARD_FEEDBACK_URL). Without a
 * property it is the activation report.
 */
public class FeedbackRnnable implements Runnable {
	private final Context mContext;
	private final String mUid;
	private final String mImei;
	private final String mPackage;
	private final FeedbackProperty mProperty;

	public FeedbackRnnable(Context context, String uid, String imei, String packageName, FeedbackProperty property) {
		mContext = context;
		mUid = uid;
		mImei = imei;
		mPackage = packageName;
		mProperty = property;
	}

	@Override
	public void run() {
		try {
			String url = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("LEOPARD_FEEDBACK_URL");
			JSONObject report = new JSONObject();
			report.put("uid", mUid);
			report.put("imei", mImei);
			report.put("package", mPackage);
			// The five ad fields are added only for a show's report, so an activation report has
			// no ad_unit_id key; the tests use that to tell the two kinds apart.
			if (mProperty != null) {
				report.put("ad_unit_id", mProperty.adUnitId);
				report.put("is_vertical", mProperty.isVertical);
				report.put("adn_platform_id", mProperty.adNetworkPlatformId);
				report.put("adn_rit_id", mProperty.adNetworkRitId);
				report.put("pre_ecpm", mProperty.preEcpm);
			}
			StringBuilder response = new StringBuilder();
			int code = HttpUtil.openHttpConnection(url, report.toString(), response);
			// The response builder is filled only on 200, so the answer is parsed only in this
			// branch.
			if (code == HttpURLConnection.HTTP_OK) {
				JSONObject answer = new JSONObject(response.toString());
				Log.i("Leopard", "feedback: " + HttpUtil.jsonGetInt(answer, "code") + " " + HttpUtil.jsonGetString(answer, "msg"));
			} else {
				Log.i("Leopard", "feedback failed: " + code);
			}
		} catch (PackageManager.NameNotFoundException | JSONException e) {
			// A missing own package or an unparsable answer drops this report after printing the
			// stack trace.
			e.printStackTrace();
		}
	}
}
