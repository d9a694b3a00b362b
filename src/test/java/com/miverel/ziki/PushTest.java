/*
 * Covers GCM: registration at first launch, sending the id to the server again when the server
 * flag is off, and push messages that notify only when flagged and with push enabled. Intents are
 * handed straight to GCMIntentService's onHandleIntent on the test thread, so their effects can be
 * checked right after each call.
 */
package com.miverel.ziki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import eventsite.EventSite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {
	/** Delivers an intent to GCMIntentService as GCM does. */
	void deliver(Intent intent) {
		// A call on the test thread rather than through the service's worker queue, so the work is
		// done when deliver returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	int notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void firstStartRegistersAndSendsTheIdToTheServer() throws Exception {
		launch();
		// Launching asks for registration by starting GCMIntentService; that same intent is then
		// delivered back as the reply.
		Intent reply = shadowOf(activity).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), reply.getComponent().getClassName());
		deliver(reply);
		String regId = GCMRegistrar.getRegistrationId(context);
		assertTrue(regId.startsWith("stand-in-"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(context));
		// received was cleared in setUpDevice, so index 0 is this launch's register request.
		String sent = EventSite.received.get(0);
		assertTrue(sent.startsWith("/gcm/register.php"));
		assertTrue(sent.contains("regId=" + regId));
		assertTrue(sent.contains("name=" + ZikiActivity.getDeviceName()));
		CommonUtilities.displayMessage(context, "Zarejestrowano");
		assertEquals("Zarejestrowano", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startRegisteredButNotOnServerSendsTheIdAgain() throws Exception {
		// Registers "abc", then clears the server flag and the request log, so the launch must
		// post the id again.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "abc"));
		GCMRegistrar.setRegisteredOnServer(context, false);
		EventSite.received.clear();
		launch();
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(context));
		assertTrue(EventSite.received.get(0).contains("regId=abc"));
	}

	@Test
	public void pushMessageNotifiesOnlyWhenFlaggedAndPushIsOn() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("notification", "1").putExtra("title", "Nowość").putExtra("message", "Nowe wydarzenia");
		deliver(message);
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Nowość", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Nowe wydarzenia", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(ZikiActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// putExtra overwrites "notification" on the reused intent: "0" posts nothing, and with
		// push turned off in prefs even "1" posts nothing.
		deliver(message.putExtra("notification", "0"));
		assertEquals(0, notifications());
		prefs.edit().putBoolean("push", false).commit();
		deliver(message.putExtra("notification", "1"));
		assertEquals(0, notifications());
	}
}
