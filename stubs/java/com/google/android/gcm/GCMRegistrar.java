package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar (no registry serves that library). The
 * registration id and the registered-on-server mark are kept in preferences; GCM's own service is
 * not rebuilt: register() answers at once with a new registration id, delivered to the app's
 * GCMIntentService as GCM's registration reply.
 */
public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		// No app-version check here; the GCM library gives an empty id after an app update.
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	public static void register(Context context, String... senderIds) {
		Intent reply = new Intent(REGISTRATION);
		reply.setClassName(context, context.getPackageName() + ".GCMIntentService");
		reply.putExtra("registration_id", "stand-in-" + UUID.randomUUID());
		context.startService(reply);
	}

	public static boolean isRegisteredOnServer(Context context) {
		// No expiry here; the GCM library reports false once the on-server lifespan has passed.
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}
}
