/*
 * Reads a latitude and longitude from two text fields and, when the button is tapped, writes six
 * prayer times into a TextView, one line of name, two spaces and HH:mm each. prayerTimes works out
 * the sun's declination and the equation of time for today, places Dhuhr at solar noon in local
 * clock hours, and offsets the other times from Dhuhr with hoursFromNoon. formatTime turns each
 * decimal hour into text.
 */
package com.torbenia.bagga.alarm.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.torbenia.bagga.alarm.R

import java.time.LocalDate
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

/**
 * Today's prayer times for a latitude and longitude, in the device's time zone: Fajr and Isha at
 * 18 and 17 degrees below the horizon, sunrise and sunset (Maghrib) at 0.833, Asr at a shadow
 * length of one.
 */
class PrayerTimeFragment : Fragment() {

    private lateinit var latitudeEt: EditText
    private lateinit var longitudeEt: EditText
    private lateinit var showBtn: Button
    private lateinit var prayerTimesTv: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_prayer_time, container, false)

        latitudeEt = view.findViewById(R.id.prayer_latitude_et)
        longitudeEt = view.findViewById(R.id.prayer_longitude_et)
        showBtn = view.findViewById(R.id.prayer_show_btn)
        prayerTimesTv = view.findViewById(R.id.prayer_times_tv)

        showBtn.setOnClickListener {
            val latitude = latitudeEt.text.toString().toDoubleOrNull()
            val longitude = longitudeEt.text.toString().toDoubleOrNull()
            // Both checks run before returning, so two bad fields are flagged at once. The old
            // result is blanked so no stale times stay next to the errors.
            if (latitude == null) latitudeEt.error = "Enter a latitude"
            if (longitude == null) longitudeEt.error = "Enter a longitude"
            if (latitude == null || longitude == null) {
                prayerTimesTv.text = ""
                return@setOnClickListener
            }
            prayerTimesTv.text = prayerTimes(latitude, longitude)
        }

        return view
    }

    private fun prayerTimes(latitude: Double, longitude: Double): String {
        // The offset in hours for the current instant, so daylight saving counts: GMT+03:00 gives
        // 10800000 / 3600000 = 3.0.
        val timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0
        // Days from J2000.0 to today's noon, for the sun's position.
        val d = LocalDate.now().toEpochDay() - 10957.0
        val g = Math.toRadians(357.529 + 0.98560028 * d)
        val q = 280.459 + 0.98564736 * d
        val l = Math.toRadians(q + 1.915 * sin(g) + 0.020 * sin(2 * g))
        val e = Math.toRadians(23.439 - 0.00000036 * d)
        val rightAscension = Math.toDegrees(atan2(cos(e) * sin(l), cos(l))) / 15
        val declination = asin(sin(e) * sin(l))
        val equationOfTime = q / 15 - rightAscension
        // q grows by about 0.986 degrees a day, so q / 15 holds many days' worth of hours, while
        // rightAscension from atan2 stays within plus or minus 12. Subtracting 24 times the
        // rounded day count brings the difference back near zero. With time zone 3 and longitude
        // 45, the first three terms give 12 + 3 - 3 = 12, and only that remainder moves Dhuhr.
        val dhuhr = 12 + timeZone - longitude / 15 - (equationOfTime - 24 * Math.round(equationOfTime / 24))
        val lat = Math.toRadians(latitude)

        // Hours between noon and the sun at this altitude (degrees).
        fun hoursFromNoon(altitude: Double) = Math.toDegrees(acos(
            (sin(Math.toRadians(altitude)) - sin(lat) * sin(declination)) / (cos(lat) * cos(declination)))) / 15

        // When lat equals the declination, tan(0) is 0, so the altitude is atan(1) = 45 degrees; a
        // larger gap lowers it.
        val asrAltitude = Math.toDegrees(atan(1 / (1 + tan(abs(lat - declination)))))
        return listOf(
            "Fajr" to dhuhr - hoursFromNoon(-18.0),
            "Sunrise" to dhuhr - hoursFromNoon(-0.833),
            "Dhuhr" to dhuhr,
            "Asr" to dhuhr + hoursFromNoon(asrAltitude),
            "Maghrib" to dhuhr + hoursFromNoon(-0.833),
            "Isha" to dhuhr + hoursFromNoon(-17.0)
        ).joinToString("\n") { (name, hours) -> "$name  ${formatTime(hours)}" }
    }

    /** Hours of the day as HH:mm; "--:--" where the sun never reaches that altitude today. */
    private fun formatTime(hours: Double): String {
        // Checked before roundToInt, which throws on NaN instead of returning a number.
        if (hours.isNaN()) return "--:--"
        // floorMod wraps times that fall outside the day. -0.5 hours becomes -30 minutes and then
        // 1410, shown as 23:30; 24.25 hours becomes 1455 minutes, wrapped to 15, shown as 00:15.
        val minutes = Math.floorMod((hours * 60).roundToInt(), 24 * 60)
        return String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60)
    }

}
