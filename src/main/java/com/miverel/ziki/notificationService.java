/*
 * Turns a broadcast carrying an event id, time and description into a status-bar notification
 * whose tap opens ZikiActivity with that id as an extra.
 */
package com.miverel.ziki;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class notificationService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
	    	// Nothing is posted unless the broadcast has an id. Its time becomes the title and its
	    	// description the text.
	    	if(b.containsKey("id")){	    		
	    		Intent i = new Intent(context, ZikiActivity.class);
	    		Bundle b1 = new Bundle();
	    		b1.putString("id", b.getString("id"));
	    		i.putExtras(b1);

	    		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
	    		// its extras with the newest id.
	    		PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

	    		// build notification
	    		Notification n  = new NotificationCompat.Builder(context)
	    		        .setContentTitle(b.getString("time"))
	    		        .setContentText(b.getString("description"))
	    		        .setSmallIcon(R.drawable.ico)
	    		        .setContentIntent(pIntent)
	    		        .build();
	    		
	    		NotificationManager notificationManager = 
	    		  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    		// Auto-cancel removes the notification once it is tapped.
	    		n.flags |= Notification.FLAG_AUTO_CANCEL;
	    		n.flags |= Notification.FLAG_SHOW_LIGHTS;
	    		// The fixed id 0 makes each new notification replace the previous one.
	    		notificationManager.notify(0, n);
	    	}
		
	}

}
