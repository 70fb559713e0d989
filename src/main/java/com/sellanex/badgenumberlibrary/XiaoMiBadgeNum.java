/*
 * Shows a count of pending items as a notification with id 2 that carries a badge number. On
 * Android O and later it first registers a high-importance "default" channel with badges enabled.
 * It then reflects into the notification's extraNotification field to call setMessageCount with
 * the count. If that field or method is missing, the exception is printed and the plain
 * notification is still posted.
 */
package com.sellanex.badgenumberlibrary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XiaoMiBadgeNum {

	private static final String TAG = "XiaoMiBadgeNum";

	public static void setXiaoMiBadgeNum3(Context context, int sum) {
		// A count of zero only cancels the earlier badge notification.
		if (sum == 0){
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
			return;
		}
		Log.e(TAG, "--------setXiaoMiBadgeNum----------");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String text="您有" + sum + "件待办事项";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Registering a channel id that already exists does not create a second channel, so
			// repeated calls are harmless.
			NotificationChannel notificationChannel = new NotificationChannel("default", "默认通知", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setShowBadge(true);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		Notification notification = new NotificationCompat.Builder(context, "default")
				.setContentTitle("待办事项")
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(
						R.mipmap.ic_launcher)
				.setAutoCancel(true).setChannelId("default").setNumber(sum)
				.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
				.build();
		// Removes the earlier id-2 notification before the new one is posted under the same id.
		notificationManager.cancel(2);
		try {

			// MIUI 通过 extraNotification.setMessageCount 设置角标数
			Field field = notification.getClass().getDeclaredField("extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
			method.invoke(extraNotification, sum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posted after the reflection step, so the message count is set before the system sees the
		// notification.
		notificationManager.notify(2, notification);
	}

}
