/*
 * Binds each AlarmRvModel of the given list to one inflated alarm_rv_item row. The adapter reads
 * the list it was handed on every bind and count, so the rows follow that list's content and size.
 */
package com.torbenia.bagga.alarm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenia.bagga.alarm.R
import com.torbenia.bagga.alarm.models.AlarmRvModel
import java.util.ArrayList
import java.util.Locale

/** One row per saved alarm: its time as HH:mm and its label. */
class AlarmRvAdapter(private val context: Context, private val alarmList: ArrayList<AlarmRvModel>) :
    RecyclerView.Adapter<AlarmRvAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val alarmTimeTv: TextView = itemView.findViewById(R.id.alarm_time_tv)
        val alarmLabelTv: TextView = itemView.findViewById(R.id.alarm_label_tv)
    }

    /**
     * Inflated with attachToRoot false, because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.alarm_rv_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alarm = alarmList[position]
        // %02d pads both fields, so hour 6 and minute 5 show as 06:05.
        holder.alarmTimeTv.text = String.format(Locale.getDefault(), "%02d:%02d", alarm.hour, alarm.minute)
        holder.alarmLabelTv.text = alarm.label
    }

    override fun getItemCount() = alarmList.size
}
