package com.miverel.ziki;

import android.content.Context;
import android.widget.Toast;

/**
 * Constants shared by push handling; SENDER_ID is passed to GCMBaseIntentService, and TAG labels
 * log messages.
 */
public final class CommonUtilities 
	{
		// give your server registration url here
		static final String SERVER_URL = "http://events.example/gcm/register.php"; 
	
		// Google project id
		static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 
	
		/**
		 * Tag used on log messages.
		 */
		static final String TAG = "ziki";
	
		static final String EXTRA_MESSAGE = "message";
	
		/**
		 * Notifies UI to display a message.
		 */
		static void displayMessage (Context context, String message) 
			{
				Toast.makeText (context, message, Toast. LENGTH_LONG).show();
			}
	}
