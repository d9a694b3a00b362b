/*
 * Builds a form body from the device name and registration id, posts it to
 * CommonUtilities.SERVER_URL and sets GCMRegistrar's registered-on-server flag only on a 200
 * reply; any IOException is just logged and leaves the flag as it was.
 */
package com.miverel.ziki;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the push registration id with the device name to SERVER_URL and, when the server takes
 * them, marks the device registered on the server.
 */
public final class ServerUtilities
	{
		static void register (Context context, String name, String regId)
			{
				try
					{
						// Both values are URL-encoded, so an & or = inside a device name cannot
						// split or add form fields.
						String body = "name=" + URLEncoder.encode(name, "UTF-8") + "&regId=" + URLEncoder.encode(regId, "UTF-8");
						HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
						// Any other status, e.g. 500, keeps isRegisteredOnServer false, so a later
						// launch sends the id again (PushTest checks this).
						if (conn.getResponseCode() == 200) GCMRegistrar.setRegisteredOnServer(context, true);
						conn.disconnect();
					}
				catch (IOException e) { Log.d(CommonUtilities.TAG, e.toString()); }
			}
	}
