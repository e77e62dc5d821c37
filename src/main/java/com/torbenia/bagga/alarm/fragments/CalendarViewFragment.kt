/*
 * Shows a calendar widget with today's date written above it. The date string is formatted once,
 * when the fragment object is constructed, and each later onCreateView reuses that same string
 * rather than reading the clock again.
 */
package com.torbenia.bagga.alarm.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.torbenia.bagga.alarm.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarViewFragment : Fragment() {


    private lateinit var currentDateTv: TextView
    /**
     * Not lateinit because the init block always assigns it during construction.
     */
    private var currentDate: String
    private lateinit var calendarView: CalendarView
    private lateinit var calViewLi: LinearLayout
    private lateinit var calViewDateLi: LinearLayout

    init {
        // The pattern gives a zero-padded day and month and a four-digit year, separated by
        // dashes.
        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        currentDate = simpleDateFormat.format(Date())

    }

    private lateinit var calendar: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        calendar = Calendar.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_calendar_view, container, false)

        calViewDateLi = view.findViewById(R.id.calendar_view_date_time_li)
        calViewLi = view.findViewById(R.id.calendar_view_linear)

        currentDateTv = view.findViewById(R.id.current_date)
        calendarView = view.findViewById(R.id.calendar_view)
        // This is the string fixed at construction, so a view recreated later still shows the date
        // from when the fragment was built.
        currentDateTv.text = currentDate

        return view
    }

}
