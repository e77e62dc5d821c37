package com.torbenia.bagga.alarm.models

/** One saved alarm: its time of day and its label. */
data class AlarmRvModel(val hour: Int, val minute: Int, val label: String)
