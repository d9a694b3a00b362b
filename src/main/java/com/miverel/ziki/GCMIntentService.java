/*
 * Receives push messages and registration callbacks from the GCM library. On registration it
 * passes the device name from ZikiActivity and the new registration id to
 * ServerUtilities.register. On a message it posts a system notification, but only when the "push"
 * preference is on and the message's "notification" extra is "1". The remaining callbacks do
 * nothing or keep the base class behaviour.
 */
package com.miverel.ziki;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
	{
		private static final String TAG = "GCMIntentService";
		/**
		 * The base class is given CommonUtilities.SENDER_ID as the sender it registers for.
		 */
		public GCMIntentService() {super (CommonUtilities. SENDER_ID);}
	
		// **
		// * Method called on device registered
		// **/
		@Override protected void onRegistered (Context context, String registrationId) 
			{
				ServerUtilities.register(context, ZikiActivity.getDeviceName(), registrationId);
			}
	
		// **
		// * Method called on device un registred
		// **/
		@Override protected void onUnregistered (Context context, String registrationId) 
			{
			}
	
		// **
		// * Method called on Receiving a new message from GCM server
		// **/
		@Override protected void onMessage (Context context, Intent intent) 
			{
				// A missing "push" preference counts as enabled, so notifications show until the
				// user turns them off.
				if (getSharedPreferences ("ziki", MODE_PRIVATE).getBoolean("push", true))
					{
						String message = intent.getExtras ().getString("message");
						String longmessage = intent.getExtras ().getString("longmessage");
						String title = intent.getExtras ().getString("title");
						
						String showDialog = intent.getExtras().getString("notification");
						// A message without the "notification" extra is ignored, and the value "1"
						// is matched ignoring case.
						if ((showDialog != null) && (showDialog.equalsIgnoreCase("1")))
							{
								Intent activityIntent = new Intent (this, ZikiActivity.class);
								// Request code 0 with FLAG_UPDATE_CURRENT reuses one
								// PendingIntent, so tapping any notification opens ZikiActivity.
								PendingIntent pIntent = PendingIntent.getActivity (this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								
								Uri soundUri = RingtoneManager.getDefaultUri (RingtoneManager.TYPE_NOTIFICATION);
								
						        Notification noti = new NotificationCompat.Builder (context)
									        .setContentTitle (title)
									        .setContentText (message).setSmallIcon (R.drawable.ico)
									        .setContentIntent (pIntent)
									        .setSound (soundUri)
									        .build ();
						        
								NotificationManager notificationManager = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);	
								// The flag is set on the built object, so tapping the notification
								// removes it from the status bar.
								noti.flags |= Notification.FLAG_AUTO_CANCEL;	
							    // The fixed id 0 makes each new notification replace the previous
							    // one instead of stacking.
							    notificationManager.notify (0, noti); 				    
							}
					}
			}
	
		// **
		// * Method called on Receiving a deleted message
		// **/
		@Override protected void onDeletedMessages (Context context, int total) 
			{
			}
	
		// **
		// * Method called on Error
		// **/
		@Override public void onError (Context context, String errorId) 
			{
			}
	
		// **
		// * Method called on Recoverable Error
		// **/
		@Override protected boolean onRecoverableError (Context context, String errorId) 
			{
				return super. onRecoverableError(context, errorId);
			}

	}
