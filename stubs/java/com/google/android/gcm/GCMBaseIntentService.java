package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService: hands GCM's intents to the
 * subclass. A registration reply is stored before onRegistered; a recoverable error that the
 * subclass wants retried registers again.
 */
public abstract class GCMBaseIntentService extends IntentService {
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/** Public here so that the host's delivery of an intent can be played directly. */
	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.hasExtra("unregistered")) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				GCMRegistrar.setRegisteredOnServer(context, false);
				onUnregistered(context, old);
			} else if (!"SERVICE_NOT_AVAILABLE".equals(error)) {
				onError(context, error);
			} else if (onRecoverableError(context, error)) {
				// Registers again at once; the GCM library instead waits, with a growing backoff,
				// before it retries.
				GCMRegistrar.register(context, senderIds);
			}
		} else if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				// A missing or non-numeric total_deleted throws here, while the GCM library logs
				// it and skips the callback.
				onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
