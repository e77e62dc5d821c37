/*
 * Recomputes the list of bedtimes whenever the wake-up picker changes, and once right after the
 * listener is set, so the text is filled before the first change. showBedtimes works in minutes of
 * the day and writes one line per cycle count, from the longest sleep to the shortest.
 */
package com.torbenia.bagga.alarm.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.Fragment

import com.torbenia.bagga.alarm.R

import java.util.Locale

/**
 * Bedtimes for a picked wake-up time: 6, 5, 4 and 3 sleep cycles of 90 minutes, each with 15
 * minutes to fall asleep before them.
 */
class SleepingTimeFragment : Fragment() {

    private lateinit var wakeTimePicker: TimePicker
    private lateinit var bedtimesTv: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_sleeping_time, container, false)

        wakeTimePicker = view.findViewById(R.id.sleeping_wake_time_picker)
        bedtimesTv = view.findViewById(R.id.sleeping_bedtimes_tv)

        wakeTimePicker.setOnTimeChangedListener { _, hour, minute -> showBedtimes(hour, minute) }
        showBedtimes(wakeTimePicker.hour, wakeTimePicker.minute)

        return view
    }

    private fun showBedtimes(hour: Int, minute: Int) {
        val wakeMinutes = hour * 60 + minute
        bedtimesTv.text = listOf(6, 5, 4, 3).joinToString("\n") { cycles ->
            // Minutes of the day, wrapped back into 0..1439 when bedtime falls on the day before.
            val bedMinutes = Math.floorMod(wakeMinutes - cycles * 90 - 15, 24 * 60)
            // For a 07:00 wake-up with 6 cycles: 420 - 540 - 15 = -135, wrapped to 1305, shown as
            // 21:45. With 3 cycles: 420 - 285 = 135, shown as 02:15.
            String.format(Locale.getDefault(), "%02d:%02d  (%d cycles)", bedMinutes / 60, bedMinutes % 60, cycles)
        }
    }

}
