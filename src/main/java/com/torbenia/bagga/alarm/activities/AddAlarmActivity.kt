/*
 * All the work happens in the save button's listener, in a fixed order. The picked hour and minute
 * are read once and used both for the database row and for the trigger time. The row is written
 * before anything is scheduled, and finish comes last, so the screen closes only after both steps.
 * When AlarmFragment's pending intent or alarm manager is still null, the row is saved but nothing
 * is scheduled.
 */
package com.torbenia.bagga.alarm.activities

import android.app.AlarmManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import com.torbenia.bagga.alarm.R
import com.torbenia.bagga.alarm.database.AlarmDBHelper
import com.torbenia.bagga.alarm.fragments.AlarmFragment
import java.util.Calendar

/**
 * Saves an alarm for the picked time and label, schedules its next occurrence through
 * AlarmFragment's AlarmManager and PendingIntent, and finishes.
 */
class AddAlarmActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_alarm)
        val timePicker: TimePicker = findViewById(R.id.add_alarm_time_picker)
        val labelEt: EditText = findViewById(R.id.add_alarm_label_et)
        val saveBtn: Button = findViewById(R.id.add_alarm_save_btn)

        saveBtn.setOnClickListener {
            val hour = timePicker.hour
            val minute = timePicker.minute
            // A new helper is made for each tap, and insertAlarm opens and closes the database
            // itself.
            AlarmDBHelper(this).insertAlarm(hour, minute, labelEt.text.toString())

            // The next occurrence: today if that time is still ahead, else tomorrow.
            val alarmTime = Calendar.getInstance()
            alarmTime.set(Calendar.HOUR_OF_DAY, hour)
            alarmTime.set(Calendar.MINUTE, minute)
            alarmTime.set(Calendar.SECOND, 0)
            alarmTime.set(Calendar.MILLISECOND, 0)
            // Seconds and milliseconds are zeroed first. At 07:30:20, picking 07:30 gives
            // 07:30:00, which is not after now, so it moves to tomorrow. At 08:00, picking 07:30
            // also moves to tomorrow.
            if (!alarmTime.after(Calendar.getInstance())) {
                alarmTime.add(Calendar.DAY_OF_MONTH, 1)
            }
            AlarmFragment.alarmPendingIntent?.let {
                // Every save passes the same PendingIntent, so AlarmManager replaces the alarm set
                // before it and only the last saved time stays scheduled. The null second argument
                // gives the system no screen to open from its alarm-clock display.
                AlarmFragment.alarmManager?.setAlarmClock(AlarmManager.AlarmClockInfo(alarmTime.timeInMillis, null), it)
            }
            finish()
        }
    }
}
