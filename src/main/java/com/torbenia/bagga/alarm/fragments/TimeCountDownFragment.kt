/*
 * A countdown timer screen. Digit keys append to a typed string that is echoed on the display, and
 * clear empties it. Start reads the display as whole minutes and runs a CountDownTimer that
 * rewrites the display as minutes:seconds each second. The timeCountRunning flag gates all input:
 * it is true while no countdown ticks, and it turns false from the first tick until onFinish.
 * onDestroyView cancels the timer so that ticks stop once the view is gone.
 */
package com.torbenia.bagga.alarm.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torbenia.bagga.alarm.R

class TimeCountDownFragment: Fragment() {
  private lateinit var key1Li: LinearLayout
  private lateinit var key2Li: LinearLayout
  private lateinit var key3Li: LinearLayout
  private lateinit var key4Li: LinearLayout
  private lateinit var key5Li: LinearLayout
  private lateinit var key6Li: LinearLayout
  private lateinit var key7Li: LinearLayout
  private lateinit var key8Li: LinearLayout
  private lateinit var key9Li: LinearLayout
  private lateinit var key0Li: LinearLayout
  private lateinit var keyPlayLi: LinearLayout
  private lateinit var keyClearLi: LinearLayout

  private lateinit var timeCountDownRunningTv: TextView

  private lateinit var key1Tv: TextView
  private lateinit var key2Tv: TextView
  private lateinit var key3Tv: TextView
  private lateinit var key4Tv: TextView
  private lateinit var key5Tv: TextView
  private lateinit var key6Tv: TextView
  private lateinit var key7Tv: TextView
  private lateinit var key8Tv: TextView
  private lateinit var key9Tv: TextView
  private lateinit var key0Tv: TextView
  private lateinit var timeCountInOutLi: LinearLayout
  internal lateinit var timeCountInputOutputTv: TextView
  private lateinit var timeCountStartIv: ImageView
  private lateinit var timeCountClearIv: ImageView

  /**
   * Checked by every key, clear and start handler, which do nothing while it is false.
   */
  internal var timeCountRunning: Boolean = true
  /**
   * Holds the digits typed since the last clear or finish. Each key press rebuilds the display
   * from it.
   */
  private var countNum = ""
  /** The running countdown, cancelled when the view goes. */
  private var timer: CountDownTimer? = null

  @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    val view: View = inflater.inflate(R.layout.fragment_time_count_down, container, false)
    key1Tv = view.findViewById(R.id.time_count_key_1)
    key2Tv = view.findViewById(R.id.time_count_key_2)
    key3Tv = view.findViewById(R.id.time_count_key_3)
    key4Tv = view.findViewById(R.id.time_count_key_4)
    key5Tv = view.findViewById(R.id.time_count_key_5)
    key6Tv = view.findViewById(R.id.time_count_key_6)
    key7Tv = view.findViewById(R.id.time_count_key_7)
    key8Tv = view.findViewById(R.id.time_count_key_8)
    key9Tv = view.findViewById(R.id.time_count_key_9)
    key0Tv = view.findViewById(R.id.time_count_key_0)

    timeCountClearIv = view.findViewById(R.id.time_count_clear_iv)
    timeCountInputOutputTv = view.findViewById(R.id.time_count_input_output_tv)
    timeCountStartIv = view.findViewById(R.id.time_count_start_iv)
    timeCountInOutLi = view.findViewById(R.id.time_count_in_out_li)

    key1Li = view.findViewById(R.id.time_count_key_1_li)
    key2Li = view.findViewById(R.id.time_count_key_2_li)
    key3Li = view.findViewById(R.id.time_count_key_3_li)
    key4Li = view.findViewById(R.id.time_count_key_4_li)
    key5Li = view.findViewById(R.id.time_count_key_5_li)
    key6Li = view.findViewById(R.id.time_count_key_6_li)
    key7Li = view.findViewById(R.id.time_count_key_7_li)
    key8Li = view.findViewById(R.id.time_count_key_8_li)
    key9Li = view.findViewById(R.id.time_count_key_9_li)
    key0Li = view.findViewById(R.id.time_count_key_0_li)
    keyPlayLi = view.findViewById(R.id.time_count_start_li)
    keyClearLi = view.findViewById(R.id.time_count_key_clear_li)

    // Each digit key appends its own label text, so the layout's label decides the digit entered.
    // For example, pressing 1 then 5 gives "15", which start later reads as 15 minutes.
    key1Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key1Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key2Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key2Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key3Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key3Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key4Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key4Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key5Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key5Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key6Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key6Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key7Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key7Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key8Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key8Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key9Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key9Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    key0Tv.setOnClickListener {
      if (timeCountRunning) {
        countNum += key0Tv.text
        timeCountInputOutputTv.text = countNum
      }
    }

    timeCountClearIv.setOnClickListener {
      if (timeCountRunning) {

        // DO CLEAR
        countNum = ""
        // Shows the R.string._00 resource rather than the now-empty countNum, so the display is
        // not left blank.
        timeCountInputOutputTv.text = requireContext().resources.getString(R.string._00)
      }
    }

    timeCountStartIv.setOnClickListener {
      if (timeCountRunning) {
        // START CLOCK
        val countTime = timeCountInputOutputTv.text.toString()
        // The display may still show "m:s" from a finished countdown
        val countMinutes = countTime.toLongOrNull() ?: return@setOnClickListener
        // Converts minutes to milliseconds. For example, 15 becomes 15 * 1000 * 60 = 900000 ms,
        // ticking once every 1000 ms.
        val t: Long = (countMinutes * 1000) * 60
        timer = object: CountDownTimer(t, 1000) {
          override fun onTick(millisUntilFinished: Long) {
            // Set on every tick, which blocks further input for the rest of the countdown.
            timeCountRunning = false
            // Integer division truncates. For example, 125000 ms left gives 125 seconds, then 2
            // minutes with 5 left over, shown as "2:5" with no zero padding.
            val seconds = millisUntilFinished / 1000
            val minutes: Long = seconds / 60
            val res = seconds % 60
            timeCountInputOutputTv.text = "$minutes:$res"
          }
          // The display keeps the last tick's "m:s" text, which toLongOrNull rejects, so start
          // does nothing until the display holds only digits again. The typed digits are dropped,
          // so the next key starts a new number.
          override fun onFinish() {
            timeCountRunning = true
            countNum = ""
          }
        }.start()
      }
    }
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Stops further onTick calls from writing to a view that has been destroyed. timer is null if
    // start never created one.
    timer?.cancel()
  }
}
