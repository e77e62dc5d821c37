/*
 * Lists the saved alarms in a RecyclerView that is reloaded at every resume, and opens
 * AddAlarmActivity from the add button. onCreate fills the companion with an AlarmManager and a
 * broadcast PendingIntent for AlarmReceiver. onCreateView wires the button, and onResume uses
 * alarmRv, which onCreateView has set by then. On the ad path, opening the add screen is handed to
 * InterstitialClosedListenerImplementer, which calls back once, either on close or on a failed
 * show.
 */
package com.torbenia.bagga.alarm.fragments

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.torbenia.bagga.alarm.R
import com.torbenia.bagga.alarm.activities.AddAlarmActivity
import com.torbenia.bagga.alarm.adapters.AlarmRvAdapter
import com.torbenia.bagga.alarm.ads.AdMobInterstitial
import com.torbenia.bagga.alarm.ads.InterstitialClosedListener
import com.torbenia.bagga.alarm.ads.InterstitialClosedListenerImplementer
import com.torbenia.bagga.alarm.database.AlarmDBHelper
import com.torbenia.bagga.alarm.models.AlarmRvModel
import com.torbenia.bagga.alarm.receivers.AlarmReceiver

import java.util.ArrayList

/**
 * Same alarm list screen as AlarmFragment, but the add button may show an interstitial first and
 * does not check WRITE_SETTINGS.
 */
class InterstitialAlarmFragment : Fragment() {

    private lateinit var addAlarmFab : FloatingActionButton
    private lateinit var alarmRv: RecyclerView
    private lateinit var alarmAdapter: AlarmRvAdapter
    private lateinit var alarmDataList: ArrayList<AlarmRvModel>


    /**
     * These are separate fields from AlarmFragment's companion fields of the same names. onCreate
     * here fills only these.
     */
    companion object {
        // Static, so they outlive this fragment and are shared by every instance; each onCreate
        // overwrites them.
        var alarmManager: AlarmManager? = null
        var alarmIntent: Intent? = null
        var alarmPendingIntent: PendingIntent? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Filled in onCreate rather than onCreateView, because it needs only a context, not a
        // view.
        alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmIntent = Intent(requireContext(), AlarmReceiver::class.java)
        // Uses the same request code and receiver as AlarmFragment, so both resolve to the same
        // system PendingIntent.
        alarmPendingIntent = PendingIntent.getBroadcast(requireContext(), 748596, alarmIntent!!,
            PendingIntent.FLAG_IMMUTABLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_alarm, container, false)



        alarmRv = view.findViewById(R.id.alarm_rv)
        addAlarmFab = view.findViewById(R.id.add_alarm_fab)

        addAlarmFab.setOnClickListener {
            // With no ad loaded the add screen opens at once, so the button never waits for an ad.
            if (AdMobInterstitial.isAlreadyLoaded) {
                // In this branch the add screen opens only through the listener callbacks below,
                // not directly.
                AdMobInterstitial.showInterstitial(requireActivity())

                // Opens the add screen once the ad is gone, whether it showed or not
                InterstitialClosedListenerImplementer.setOnInterstitialClosedMaster(object :
                    InterstitialClosedListener {
                    // Both outcomes open the same screen, and the master callback is left as the
                    // empty default.
                    override fun onInterstitialClosed() {
                        val intent= Intent(requireContext(), AddAlarmActivity::class.java)
                        startActivity(intent)
                    }

                    override fun onInterstitialFailedToShow() {
                        val intent= Intent(requireContext(), AddAlarmActivity::class.java)
                        startActivity(intent)
                    }
                })
            } else {
                val intent= Intent(requireContext(), AddAlarmActivity::class.java)
                startActivity(intent)
            }

        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Re-queried on every resume so alarms added in AddAlarmActivity appear when the user
        // comes back. Each pass builds a fresh adapter.
        alarmDataList =  AlarmDBHelper(requireContext()).allListOfAlarm()
        // The adapter keeps a reference to this list, so the fresh list from the database is what
        // the rows show.
        alarmAdapter = AlarmRvAdapter(requireContext(), alarmDataList)
        alarmRv.adapter = alarmAdapter
    }


}
