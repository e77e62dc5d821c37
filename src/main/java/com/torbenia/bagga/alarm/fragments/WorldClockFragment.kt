/*
 * Only inflates fragment_world_clock; the clocks in it keep their own time, so this class holds no
 * state and sets no listeners.
 */
package com.torbenia.bagga.alarm.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.torbenia.bagga.alarm.R

/** The current time in a fixed list of cities, each a TextClock with its time zone in the layout. */
class WorldClockFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_world_clock, container, false)
    }

}
