/*
 * Turns an alarm broadcast that carries a medicine name and food-timing extras into a
 * high-priority reminder notification. If the user has blocked notifications, it shows a toast and
 * stops. Otherwise, on Android 8 and later it makes sure the channel exists. It then picks the
 * first default sound that is available and posts a notification whose tap and full-screen action
 * both open MedicationReminderActivity.
 */
package com.belrinia.enson;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

        public static final String CHANNEL_ID = "MEDICINE_REMINDER";
        public static final int NOTIFICATION_ID = 1;


        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AlarmReceiver", "Alarm received at " + System.currentTimeMillis());

            // Bildirimlerin etkin olup olmadığını kontrol et
            if (!areNotificationsEnabled(context)) {
                // Kullanıcı bildirimleri devre dışı bıraktı
                Toast.makeText(context, "Bildirimlere izin verilmedi. Lütfen ayarlardan izin verin.", Toast.LENGTH_LONG).show();
                return;
            }

            // The id is random in 0–9999 while the tag is constant, so reminders stack instead of
            // replacing each other unless two draws collide.
            int notificationId = new Random().nextInt(10000);
            String medicineName = intent.getStringExtra("MEDICINE_NAME");

            String foodTiming = intent.getStringExtra("FOOD_TIMING");


            // Missing extras are not rejected: string concatenation renders them as the text
            // "null" in the message.
            String message = "\"" + medicineName + "\" ilacınızı (" + foodTiming + ") alma saati geldi, Lütfen ilacınızı alınız.";

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Medicine Reminder", NotificationManager.IMPORTANCE_HIGH);
                // The channel is created only once; an existing channel keeps whatever settings it
                // already has.
                if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            // Falls back from the alarm sound to the notification sound and then to the ringtone;
            // if all three are null, the builder gets a null sound.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alarmSound == null) {
                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alarmSound == null) {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }

            Intent fullScreenIntent = new Intent(context, MedicationReminderActivity.class);
            // Every reminder uses request code 0 and the same extras-free intent, so all
            // notifications share one PendingIntent.
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.uyari_alert_24)
                    .setContentTitle("İlaç Hatırlatma")
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(alarmSound)
                    .setContentIntent(fullScreenPendingIntent)
                    .setFullScreenIntent(fullScreenPendingIntent, true)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

            notificationManager.notify("MedicineReminderTag", notificationId, builder.build());
        }


    /**
     * Reflects the app-level notification switch only, not whether this channel is blocked.
     */
    private boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        return notificationManager.areNotificationsEnabled();
    }

}
