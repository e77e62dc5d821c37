/*
 * On each broadcast it makes sure the alarm notification channel exists, posts the notification,
 * then looks up the stored sound and plays it as a Ringtone with alarm usage. Nothing here stops
 * the sound; the notification is posted before any sound lookup.
 */
package com.torbenia.bagga.alarm.receivers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.torbenia.bagga.alarm.fragments.SettingsFragment

/**
 * Started by the scheduled alarm: posts a notification and plays the alarm sound chosen in
 * SettingsFragment, or the default alarm sound when none was chosen.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Creating one that already exists changes nothing, so
        // repeating it on every alarm just keeps it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Alarms", NotificationManager.IMPORTANCE_HIGH))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Alarm")
            .setContentText("Your alarm is ringing.")
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        // The fixed id means a later alarm replaces this notification rather than adding another.
        notificationManager.notify(NOTIFICATION_ID, notification)

        val chosenSound = context.getSharedPreferences(SettingsFragment.PREFS_NAME, Context.MODE_PRIVATE)
            .getString(SettingsFragment.ALARM_SOUND_KEY, null)
        // The stored string is parsed back into the URI that SettingsFragment saved; with no key
        // stored, the default alarm URI is used.
        val sound = chosenSound?.let { Uri.parse(it) } ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // When getRingtone returns null, nothing plays, but the notification is already posted.
        RingtoneManager.getRingtone(context, sound)?.apply {
            // Set before play so that the sound follows the alarm volume rather than the ringer's.
            audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
            play()
        }
    }

    companion object {
        const val CHANNEL_ID = "alarm_channel"
        const val NOTIFICATION_ID = 1
    }
}
