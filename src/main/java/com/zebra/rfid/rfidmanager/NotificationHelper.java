/*
 * Builds and posts a custom-layout notification for reader events, choosing an icon, text and
 * notification id from the event string. Battery texts come from the last battery event and
 * temperature texts from the last temperature event held in RfidApplication, so those events must
 * have arrived before such a notification is shown. Tapping the notification opens MainActivity,
 * and the LED colour and timing come from the platform's default notification settings.
 */
package com.zebra.rfid.rfidmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zebra.rfid.rfidmanager.appstate.RfidApplication;

public class NotificationHelper {
	Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}
	
	public void showNotification(final String notificationText) {

		NotificationCompat.Builder notBuilder =  new NotificationCompat.Builder(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notificationtemp);
		remoteViews.setImageViewResource(R.id.image1, R.drawable.applicationicon);

		// The id groups notifications: 2 for battery, 1 for temperature, 3 for everything else.
		// Posting with an id already shown replaces that notification, so a "Battery level
		// critical" after "Battery level low" leaves one battery notification.
		int id = 3;

		// Matching is exact and case-sensitive; a string matching no branch is shown as it is,
		// with no status icon.
		if (notificationText.equals("Battery level low")) {
			id = 2;
			remoteViews.setImageViewResource(R.id.imageView2, R.drawable.notificationbatterylow);
			remoteViews.setTextViewText(R.id.texttemp,RfidApplication.batteryEvent.cause);
		}else if(notificationText.equals("Battery level critical")) {
			id = 2;
			remoteViews.setImageViewResource(R.id.imageView2, R.drawable.notificationbatterycritical);
			remoteViews.setTextViewText(R.id.texttemp, RfidApplication.batteryEvent.cause);
		}else if(notificationText.equals("Ambient Temperature High")) {
			id = 1;
			remoteViews.setImageViewResource(R.id.imageView2, R.drawable.notificationtemperature);
			// Ambient alerts show the STM32 temperature and PA alerts the radio PA temperature,
			// each followed by the degree sign.
			remoteViews.setTextViewText(R.id.texttemp, "Ambient Temperature High " + RfidApplication.temperatureEvent.stm32Temp + " ℃");
		}else if(notificationText.equals("Ambient Temperature critical")) {
			id = 1;
			remoteViews.setImageViewResource(R.id.imageView2, R.drawable.notificationtemperaturecritical);
			remoteViews.setTextViewText(R.id.texttemp, "Ambient Temperature critical " + RfidApplication.temperatureEvent.stm32Temp + " ℃");
		}else if(notificationText.equals("PA Temperature High")) {
			id = 1;
			remoteViews.setImageViewResource(R.id.imageView2, R.drawable.notificationtemperature);
			remoteViews.setTextViewText(R.id.texttemp, "PA Temperature High " + RfidApplication.temperatureEvent.radioPaTemp + " ℃");
		}else if(notificationText.equals("PA Temperature critical")) {
			id = 1;
			remoteViews.setImageViewResource(R.id.imageView2, R.drawable.notificationtemperaturecritical);
			remoteViews.setTextViewText(R.id.texttemp, "PA Temperature critical " + RfidApplication.temperatureEvent.radioPaTemp+ " ℃");
		}else if(notificationText.equals("ATTACHED")) {
			remoteViews.setImageViewResource(R.id.imageView2, R.drawable.notificationconnecticon);
			remoteViews.setTextViewText(R.id.texttemp, "ATTACHED");
		}else if(notificationText.equals("DETACHED")) {
			remoteViews.setImageViewResource(R.id.imageView2, R.drawable.notificationdisconnecticon);
			remoteViews.setTextViewText(R.id.texttemp, "DETACHED");
		}else {
			remoteViews.setTextViewText(R.id.texttemp, notificationText);
		}

		remoteViews.setTextViewText(R.id.titletemp,"RFID Manager");
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("settingItemId", 1);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across notifications
		// and refreshes its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notBuilder.setSmallIcon(R.drawable.ic_stat_name);
		notBuilder.setContent(remoteViews);
		notBuilder.setAutoCancel(true);
		notBuilder.setContentIntent(pendingIntent);
		Resources appR = context.getResources();
		Resources systemResources = Resources.getSystem();
		// The default colour and LED on/off times are looked up by name in the framework's
		// resources, then read through the app's Resources, which can resolve framework ids.
		int colorId = systemResources.getIdentifier("config_defaultNotificationColor", "color", "android");
		int color = context.getColor(colorId);
		int ledOnId = systemResources.getIdentifier("config_defaultNotificationLedOn", "integer", "android");
		int ledOnMS = appR.getInteger(ledOnId);
		int ledOffId = systemResources.getIdentifier("config_defaultNotificationLedOff", "integer", "android");
		int ledOffMS = appR.getInteger(ledOffId);
		notBuilder.setLights(color, ledOnMS, ledOffMS);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notBuilder.getNotification());
	}
}
