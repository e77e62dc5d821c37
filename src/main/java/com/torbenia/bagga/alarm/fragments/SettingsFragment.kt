/*
 * The button starts the system picker for alarm sounds with startActivityForResult, and
 * onActivityResult stores the chosen URI as a string under ALARM_SOUND_KEY in the PREFS_NAME file.
 * The two companion constants are the only link to AlarmReceiver, which reads the same file and
 * key, so changing either one loses the stored choice.
 */
package com.torbenia.bagga.alarm.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.torbenia.bagga.alarm.R

/**
 * The alarm sound: the button opens the system ringtone picker for alarm sounds, and the picked
 * sound is kept in SharedPreferences, where AlarmReceiver reads it.
 */
class SettingsFragment : Fragment() {

    private lateinit var alarmSoundBtn: Button
    /**
     * Matched in onActivityResult, so results from other requests are ignored.
     */
    private val RINGTONE_REQUEST_CODE = 102

    companion object {
        const val PREFS_NAME = "settings"
        const val ALARM_SOUND_KEY = "alarm_sound"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)

        alarmSoundBtn = view.findViewById(R.id.settings_alarm_sound_btn)
        alarmSoundBtn.setOnClickListener {
            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
            startActivityForResult(intent, RINGTONE_REQUEST_CODE)
        }

        return view
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns another result code and leaves the stored sound as it was.
        if (requestCode == RINGTONE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val picked: Uri? = data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            // A null URI, as when the result carries none, makes putString remove the key, and
            // AlarmReceiver then falls back to the default alarm sound. apply writes to disk in
            // the background.
            requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ALARM_SOUND_KEY, picked?.toString())
                .apply()
        }
    }

}
