/*
 * Runs as a foreground service on Android 8.0 and above by creating a notification channel and
 * posting a notification as soon as it is created; on older versions onCreate does only the base
 * work. It cannot be bound, keeps the default start behavior, and leaves the foreground state when
 * destroyed.
 */
package com.galvetor.camera.bea;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.galvetor.camera.R;

public class EmptyService extends Service {
    private static final int NOTIFY_ID = 123;
    private static final String CHANNEL_ID = "com.galvetor.camera";
    private static final String CHANNEL_NAME = "EmptyService";

    @Override
    public void onCreate() {
        super.onCreate();
        notification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);// 参数为true时，表示同时把通知栏的消息也移除掉；为false时，只是取消了前台显示，效果就是通知栏的通知时删不掉的
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void notification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeated
            // creations of the service are harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.empty_notify_title)) //通知名字
                    .setContentText(getString(R.string.empty_notify_content)) //通知内容
                    .setSmallIcon(R.mipmap.ic_launcher) // 前台service必须要设置icon
                    .build();
            // Below API 26 this whole block is skipped, so the service runs without a notification
            // there.
            startForeground(NOTIFY_ID, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }
}
