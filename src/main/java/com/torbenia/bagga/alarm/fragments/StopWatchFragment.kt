/*
 * Shows elapsed time with a Chronometer, whose shown time is now minus its base. Start moves the
 * base back by the time already counted and runs it, while stop freezes it and records now minus
 * base into stoppedElapsed. running tracks which of the two the button does next.
 */
package com.torbenia.bagga.alarm.fragments

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Chronometer

import androidx.fragment.app.Fragment

import com.torbenia.bagga.alarm.R

/** Elapsed time with start/stop and reset. A stop keeps the time, a later start goes on from it. */
class StopWatchFragment : Fragment() {

    private lateinit var chronometer: Chronometer
    private lateinit var startStopBtn: Button
    private lateinit var resetBtn: Button
    private var running = false
    /** Time counted before the last stop, in milliseconds. */
    private var stoppedElapsed: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_stop_watch, container, false)

        chronometer = view.findViewById(R.id.stop_watch_chronometer)
        startStopBtn = view.findViewById(R.id.stop_watch_start_stop_btn)
        resetBtn = view.findViewById(R.id.stop_watch_reset_btn)

        startStopBtn.setOnClickListener {
            if (running) {
                chronometer.stop()
                // After 5 seconds of running, this stores 5000.
                stoppedElapsed = SystemClock.elapsedRealtime() - chronometer.base
                startStopBtn.text = "Start"
            } else {
                // With 5000 stored, the base is 5 seconds ago, so the display picks up at 00:05
                // however long it was stopped.
                chronometer.base = SystemClock.elapsedRealtime() - stoppedElapsed
                chronometer.start()
                startStopBtn.text = "Stop"
            }
            running = !running
        }

        resetBtn.setOnClickListener {
            // Leaves running and the button text as they are: while running, the count restarts at
            // zero; while stopped, the next start begins at zero.
            stoppedElapsed = 0
            chronometer.base = SystemClock.elapsedRealtime()
        }

        return view
    }

}
