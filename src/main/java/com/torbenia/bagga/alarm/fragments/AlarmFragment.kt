/*
 * Lists the saved alarms and gates adding a new one on the system write-settings permission.
 * onCreate prepares an AlarmManager and a broadcast PendingIntent aimed at AlarmReceiver and
 * stores them in companion fields. onCreateView wires the add button, which either asks for the
 * permission or opens AddAlarmActivity. onResume reloads the alarms from the database and
 * refreshes the permission flag, so coming back from either screen shows current data.
 */
package com.torbenia.bagga.alarm.fragments

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.torbenia.bagga.alarm.R
import com.torbenia.bagga.alarm.activities.AddAlarmActivity
import com.torbenia.bagga.alarm.adapters.AlarmRvAdapter
import com.torbenia.bagga.alarm.database.AlarmDBHelper
import com.torbenia.bagga.alarm.models.AlarmRvModel
import com.torbenia.bagga.alarm.receivers.AlarmReceiver

import java.util.ArrayList

class AlarmFragment : Fragment() {

    private lateinit var addAlarmFab : FloatingActionButton
    private lateinit var alarmRv: RecyclerView
    private lateinit var alarmAdapter: AlarmRvAdapter
    private lateinit var alarmDataList: ArrayList<AlarmRvModel>
    /**
     * Request code passed when launching the write-settings screen.
     */
    private val WRITE_SETTINGS_REQUEST_CODE = 101

    /**
     * These live in the companion object, so every instance of this fragment shares them and they
     * outlast any one instance.
     */
    companion object {
        var writePermission : Boolean = false
        var alarmManager: AlarmManager? = null
        var alarmIntent: Intent? = null
        var alarmPendingIntent: PendingIntent? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmIntent = Intent(requireContext(), AlarmReceiver::class.java)
        // The fixed request code and an equal intent make each call resolve to the same
        // PendingIntent rather than a new one, and FLAG_IMMUTABLE stops its holder from altering
        // the intent.
        alarmPendingIntent = PendingIntent.getBroadcast(requireContext(), 748596, alarmIntent!!,
            PendingIntent.FLAG_IMMUTABLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_alarm, container, false)

        // Runs before the click listener is set, so the first tap sees the current grant state.
        checkWritePermission()

        alarmRv = view.findViewById(R.id.alarm_rv)
        addAlarmFab = view.findViewById(R.id.add_alarm_fab)

        addAlarmFab.setOnClickListener {

            // Without the grant, a dialog is shown instead of AddAlarmActivity.
            if (!writePermission) {

                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle("Permission Required")
                builder.setMessage("Please grant the WRITE_SETTINGS permission to run the app.")
                builder.setPositiveButton("Open Settings") { _, _ ->
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    // The package URI opens the settings page for this app only.
                    intent.data = Uri.parse("package:" + requireActivity().packageName)
                    startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE)
                    writePermission = true
                }
                builder.setNegativeButton("Cancel") { _, _ ->
                    writePermission = false

                }
                builder.show()
            }
            else {
                val intent= Intent(requireContext(), AddAlarmActivity::class.java)
                startActivity(intent)
            }

        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // A new adapter is built from a fresh database read on each resume, so an alarm saved in
        // AddAlarmActivity is listed on return.
        alarmDataList =  AlarmDBHelper(requireContext()).allListOfAlarm()
        alarmAdapter = AlarmRvAdapter(requireContext(), alarmDataList)
        alarmRv.adapter = alarmAdapter
        // Also on return from the write-settings screen, where the user may not have granted it.
        checkWritePermission()
    }

    private fun checkWritePermission() {
        // Copies the system's current answer into the shared flag, overwriting whatever the dialog
        // buttons set.
        if (Settings.System.canWrite(requireContext())) {
            writePermission = true
        } else {
            writePermission = false
        }
    }

}
