/*
 * Handles one push intent from Google Cloud Messaging: it reads the message type, logs send errors
 * and server-side deletions, and turns an ordinary message into a system notification. The
 * notification's tap target is PageActivity, which receives a PushNotification holding the
 * message, id, url and type from the extras. Handling ends with completeWakefulIntent, which hands
 * the intent back to GcmBroadcastReceiver.
 */
package rs.wm.appbuilder.library.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.UUID;

import rs.wm.appbuilder.library.PageActivity;
import rs.wm.appbuilder.library.utils.ALog;

public class GcmIntentService extends IntentService {
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// An empty bundle skips every branch, but the intent is still completed below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				ALog.e(this, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				ALog.e(this, "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Post notification of received message.
				ALog.i(this, "Received: " + extras.toString());
				sendNotification(extras);
			}
		}
		// This is reached after each branch above, so the receiver's hand-off ends once handling
		// is done.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Bundle extras) {
		// Bundle contains: message, id, url, type.
		String message = extras.getString("message");
		String id = extras.getString("id");
		String url = extras.getString("url");
		String type = extras.getString("type");
		// The id, url and type alone post nothing; only a message produces a notification.
		if (message != null) {
			// getIdentifier returns 0 for a missing resource, and getString(0) then throws, which
			// the catch below logs.
			try {
				String packageName = this.getApplicationContext().getPackageName();
				// Resource::STRING
				int idAppName = getResources().getIdentifier("application_name", "string", packageName);
				// Resource::IMAGE
				int idIconResource = getResources().getIdentifier("icon", "drawable", packageName);
		
				// Config for Builder.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
						.setSmallIcon(idIconResource)
						.setContentTitle(getString(idAppName))
						.setContentText(message)
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setAutoCancel(true)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		
				// Intent builder for "on click" result.
				Intent resultIntent = new Intent(getApplicationContext(), PageActivity.class);
				// The whole payload is attached under the key "notification", so the tapped
				// notification opens with its own message, url, type and id.
				PushNotification notification = new PushNotification();
				notification.message = message;
				notification.type = type;
				notification.url = url;
				notification.id = id;
				resultIntent.putExtra("notification", notification);
		
				// Each notification has its own request code, so each has its own PendingIntent
				// and opens its own message.
				int notificationId = UUID.randomUUID().hashCode();
				// If two random codes ever collide, FLAG_UPDATE_CURRENT gives the existing
				// PendingIntent the newer notification's extras.
				PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pi);
		
				// Fire notification.
				android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// A random id makes each message add a new notification instead of replacing the
				// previous one; it is the request code too.
				notificationManager.notify(notificationId, builder.build());
			} catch (Exception e) {
				// The exception is logged and not rethrown, so onHandleIntent still reaches
				// completeWakefulIntent.
				ALog.e(this, "Error while showing notification: ", e);
			}
		}
	}
}
