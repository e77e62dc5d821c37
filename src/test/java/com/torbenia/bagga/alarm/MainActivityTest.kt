/*
 * Drives the whole app under Robolectric. Each test launches MainActivity with launch, opens a
 * section by tapping its container, and checks that section's views or the system services it
 * used, through shadows. setWriteSettings has to run before a launch or a pause and resume, where
 * the app looks at the permission again. launch drains and records the permission requests, and
 * idle runs the main-looper work that taps and dialogs post. Time-dependent checks use the shadow
 * clocks, and the prayer check switches the default time zone only around one click.
 */
package com.torbenia.bagga.alarm

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.app.Activity
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.Chronometer
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextClock
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.torbenia.bagga.alarm.activities.AddAlarmActivity
import com.torbenia.bagga.alarm.fragments.AlarmFragment
import com.torbenia.bagga.alarm.fragments.CalendarViewFragment
import com.torbenia.bagga.alarm.fragments.PrayerTimeFragment
import com.torbenia.bagga.alarm.fragments.SettingsFragment
import com.torbenia.bagga.alarm.fragments.SleepingTimeFragment
import com.torbenia.bagga.alarm.fragments.StopWatchFragment
import com.torbenia.bagga.alarm.fragments.TimeCountDownFragment
import com.torbenia.bagga.alarm.fragments.WorldClockFragment
import com.torbenia.bagga.alarm.receivers.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/** Each job of the app, run from MainActivity as Android launches it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Sets the app-op behind the write-settings permission for this app and uid; MODE_IGNORED
     * stands for not granted.
     */
    private fun setWriteSettings(granted: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
            Process.myUid(), app.packageName, if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)
    }

    /** The permissions that the last launch asked for, one list per request. */
    private val requestedPermissions = mutableListOf<List<String>>()

    /**
     * setup takes the activity through create, start and resume. Robolectric records each
     * permission request as a started activity carrying the names extra, so every started activity
     * is drained here, and generateSequence stops at the first null. Any other started activity
     * would fail the !! here.
     */
    private fun launch(writeSettings: Boolean = true): ActivityController<MainActivity> {
        setWriteSettings(writeSettings)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        generateSequence { shadowOf(controller.get()).nextStartedActivity }.forEach {
            requestedPermissions.add(it.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        }
        return controller
    }

    /**
     * Moves the paused main looper forward and runs the tasks due by then; with 0, only what is
     * already due runs.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun Activity.tap(id: Int) {
        // Idling after the click lets posted work, such as fragment transactions, finish before
        // the caller looks at the section.
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Null until a section has been chosen.
     */
    private fun MainActivity.section(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.fragment_container_view)

    private fun MainActivity.label(id: Int): TextView = findViewById(id)

    private fun MainActivity.color(id: Int) = ContextCompat.getColor(this, id)

    @Test
    fun startShowsToolbarSectionsAndBannerAndAsksPermissions() {
        // Launched without write settings, so no section opens and writePermission stays false.
        val activity = launch(writeSettings = false).get()

        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.findViewById<Toolbar>(R.id.tool_bar).navigationIcon)
        listOf(R.id.prayer_time_container, R.id.world_clock_container, R.id.sleeping_time_container,
            R.id.alarm_container, R.id.stop_watch_container, R.id.time_count_container,
            R.id.calendar_view_container).forEach { assertTrue(activity.findViewById<View>(it).hasOnClickListeners()) }
        assertNull(activity.section())
        assertTrue(activity.findViewById<FrameLayout>(R.id.adcontainter).getChildAt(0) is AdView)
        assertFalse(AlarmFragment.writePermission)
        // Android takes one request at a time: notifications and audio are asked together, and
        // nothing is asked after them.
        assertEquals(listOf(listOf(POST_NOTIFICATIONS, READ_MEDIA_AUDIO)), requestedPermissions)
        // 101 is the request code that MainActivity passes with that request.
        assertEquals(101, shadowOf(activity).lastRequestedPermission.requestCode)

        requestedPermissions.clear()
        // Permissions granted to the application stay for the next launch in the same test, so
        // only audio is left to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS)
        launch()
        assertEquals(listOf(listOf(READ_MEDIA_AUDIO)), requestedPermissions)
    }

    @Test
    fun drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        val activity = launch().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.navigation_menu_view).menu
        // Opens the drawer without animation and runs the item's action. A one-second idle and a
        // computeScroll let the close finish, so isDrawerOpen can be checked. Returns the next
        // started activity, or null when the item starts none.
        fun pick(id: Int): Intent? {
            drawer.openDrawer(GravityCompat.START, false)
            menu.performIdentifierAction(id, 0)
            idle(1)
            drawer.computeScroll()
            idle()
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            return shadowOf(activity).nextStartedActivity
        }

        // Contact us shows a dialog instead of starting anything.
        assertNull(pick(R.id.contact_us))
        val contact = ShadowDialog.getLatestDialog()
        assertTrue(contact.isShowing)
        assertEquals("Name: \n Email: \n Address: ", contact.findViewById<TextView>(android.R.id.message).text.toString())

        val feedback = pick(R.id.feed_back)!!
        assertEquals(Intent.ACTION_CHOOSER, feedback.action)
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        val mail = feedback.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)

        assertEquals("play.google.com", pick(R.id.more_apps)!!.data!!.host)
        assertEquals(Intent.ACTION_VIEW, pick(R.id.privacy_policy)!!.action)

        // No store app here: the market link is caught, nothing opens, the drawer still closes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertNull(pick(R.id.rate_us))
        // Switched back so that later picks need no resolvable activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)

        val share = pick(R.id.share_apps)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // The shared text ends with the store link to this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.torbenia.bagga.alarm"))
    }

    @Test
    fun prayerTimeAsksForWriteSettingsThenShowsTodaysTimes() {
        val controller = launch(writeSettings = false)
        val activity = controller.get()
        activity.tap(R.id.prayer_time_container)
        // Tapping the prayer section without write settings shows a dialog and opens no section.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Permission Required", shadowOf(dialog).title)
        assertNull(activity.section())
        // The positive button sends the user to the system settings screen for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        assertEquals("package:com.torbenia.bagga.alarm", settings.dataString)

        // Back without granting it: asked again. Back after granting it: the prayer screen.
        controller.pause().resume()
        activity.tap(R.id.prayer_time_container)
        assertNull(activity.section())
        // assertNotSame shows that a new dialog was built for the second tap.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
        setWriteSettings(true)
        controller.pause().resume()
        activity.tap(R.id.prayer_time_container)
        val view = (activity.section() as PrayerTimeFragment).requireView()
        // The chosen section's label turns purple_500.
        assertEquals(activity.color(R.color.purple_500), activity.label(R.id.prayer_time_txt).currentTextColor)
        val latitude = view.findViewById<EditText>(R.id.prayer_latitude_et)
        val longitude = view.findViewById<EditText>(R.id.prayer_longitude_et)
        val times = view.findViewById<TextView>(R.id.prayer_times_tv)

        // The latitude is still empty and the longitude cannot be parsed, so both fields get an
        // error and the result is blank.
        longitude.setText("x")
        view.findViewById<View>(R.id.prayer_show_btn).performClick()
        assertNotNull(latitude.error)
        assertNotNull(longitude.error)
        assertEquals("", times.text.toString())

        val deviceZone = TimeZone.getDefault()
        // prayerTimes reads the default zone at click time, so the zone only has to hold during
        // the click. finally restores it for the other tests even when the click throws.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"))
        try {
            latitude.setText("30")
            longitude.setText("45")
            view.findViewById<View>(R.id.prayer_show_btn).performClick()
        } finally {
            TimeZone.setDefault(deviceZone)
        }
        val lines = times.text.lines()
        assertEquals(listOf("Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"), lines.map { it.substringBefore("  ") })
        // Minutes since midnight for each line, in the order Fajr, Sunrise, Dhuhr, Asr, Maghrib,
        // Isha.
        val m = lines.map { line -> line.substringAfter("  ").split(":").let { it[0].toInt() * 60 + it[1].toInt() } }
        // At 45 degrees east in GMT+3 noon is near 12:00 in every season; at 30 degrees north the day
        // lasts 10 to 14 hours, centred on noon.
        assertTrue(m[2] in 11 * 60 + 43..12 * 60 + 17)
        // Sunrise and Maghrib come from the same hoursFromNoon value on either side of Dhuhr, so
        // they differ from exact symmetry only by the separate rounding of each time.
        assertTrue(abs(m[1] + m[4] - 2 * m[2]) <= 2)
        assertTrue(m[4] - m[1] in 9 * 60 + 50..14 * 60 + 15)
        // Fajr comes 75 to 100 minutes before sunrise.
        assertTrue(m[1] - m[0] in 75..100)
        // Shadow length one puts Asr a little past the middle of the afternoon in every season.
        assertTrue((m[3] - m[2]) * 100 / (m[4] - m[2]) in 48..62)
        // Isha comes 70 to 100 minutes after Maghrib.
        assertTrue(m[5] - m[4] in 70..100)
        // Fajr's 18 degrees take a few minutes more than Isha's 17.
        assertTrue((m[1] - m[0]) - (m[5] - m[4]) in 3..8)
    }

    @Test
    fun worldClockShowsEachCitysTime() {
        val activity = launch().get()
        activity.tap(R.id.world_clock_container)

        val clocks = (activity.section() as WorldClockFragment).requireView() as ViewGroup
        // single fails unless exactly one child clock is set to Asia/Tokyo, and every child must
        // be a TextClock or the cast fails.
        val tokyo = (0 until clocks.childCount).map { clocks.getChildAt(it) as TextClock }.single { it.timeZone == "Asia/Tokyo" }
        // Robolectric never shows the window, so the clock is told it is visible, as it would be.
        tokyo.onVisibilityAggregated(true)
        val format = DateTimeFormatter.ofPattern("HH:mm")
        // The framework's clock under Robolectric is ShadowSystem's.
        val tokyoNow = Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()).atZone(ZoneId.of("Asia/Tokyo"))
        // The expected text is the city name, two spaces, and the hour and minute there.
        assertEquals("Tokyo  " + tokyoNow.format(format), tokyo.text.toString())
        assertEquals(activity.color(R.color.purple_500), activity.label(R.id.world_clock_txt).currentTextColor)
    }

    @Test
    fun sleepingTimeShowsBedtimesForTheWakeUpTime() {
        val activity = launch().get()
        activity.tap(R.id.sleeping_time_container)
        val view = (activity.section() as SleepingTimeFragment).requireView()
        val picker = view.findViewById<TimePicker>(R.id.sleeping_wake_time_picker)
        // Each setter fires the time-changed listener, so after both the text is for 07:00. For 5
        // cycles: 420 - 450 - 15 = -45, wrapped to 1395, shown as 23:15.
        picker.hour = 7
        picker.minute = 0

        assertEquals(listOf("21:45", "23:15", "00:45", "02:15"),
            view.findViewById<TextView>(R.id.sleeping_bedtimes_tv).text.lines().map { it.substringBefore("  ") })
    }

    /**
     * Works only once the alarm section is open and write settings are granted, when the add
     * button starts AddAlarmActivity directly. Robolectric records that start without running it,
     * so the test builds the activity from the recorded intent, fills in the picker and label, and
     * saves. isFinishing shows that save ran to its end.
     */
    private fun addAlarm(activity: MainActivity, hour: Int, minute: Int, label: String) {
        activity.findViewById<View>(R.id.add_alarm_fab).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AddAlarmActivity::class.java.name, intent.component!!.className)
        val add = Robolectric.buildActivity(AddAlarmActivity::class.java, intent).setup().get()
        add.findViewById<TimePicker>(R.id.add_alarm_time_picker).let {
            it.hour = hour
            it.minute = minute
        }
        add.findViewById<EditText>(R.id.add_alarm_label_et).setText(label)
        add.findViewById<View>(R.id.add_alarm_save_btn).performClick()
        assertTrue(add.isFinishing)
    }

    @Test
    fun alarmSectionListsAlarmsAddedAfterThePermission() {
        val controller = launch(writeSettings = false)
        val activity = controller.get()
        activity.tap(R.id.alarm_container)
        activity.findViewById<View>(R.id.add_alarm_fab).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Permission Required", shadowOf(dialog).title)
        // Declining starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Back from the write-settings screen without granting it: asked again.
        activity.findViewById<View>(R.id.add_alarm_fab).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        controller.pause().resume()
        activity.findViewById<View>(R.id.add_alarm_fab).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        // Granted now, and the resume lets the app see it before the next tap.
        setWriteSettings(true)
        controller.pause().resume()
        addAlarm(activity, 7, 30, "Work")
        addAlarm(activity, 6, 15, "Gym")
        // This resume reloads the list from the database with both rows.
        controller.pause().resume()
        idle()

        val rows = activity.findViewById<RecyclerView>(R.id.alarm_rv)
        // RecyclerView makes its rows only when it is laid out, so the test measures and lays it
        // out at a fixed size; 2 children means both rows were made.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        assertEquals(2, rows.childCount)
        // Rows keep the order in which the alarms were saved.
        assertEquals(listOf("07:30 Work", "06:15 Gym"), (0 until 2).map {
            val row = rows.getChildAt(it)
            row.findViewById<TextView>(R.id.alarm_time_tv).text.toString() + " " +
                row.findViewById<TextView>(R.id.alarm_label_tv).text
        })
        // One PendingIntent: the last alarm saved is the one scheduled, at its next occurrence.
        val scheduled = shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        val now = System.currentTimeMillis()
        // The trigger lies within the next 24 hours, because the add screen moves a time that has
        // passed to the next day.
        assertTrue(scheduled.triggerAtTime > now && scheduled.triggerAtTime <= now + 24 * 3600 * 1000)
        val at = Calendar.getInstance().apply { timeInMillis = scheduled.triggerAtTime }
        // Seconds are zero because the add screen clears them.
        assertEquals(listOf(6, 15, 0), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)))
    }

    @Test
    fun scheduledAlarmPostsNotificationAndPlaysSound() {
        val activity = launch().get()
        activity.tap(R.id.alarm_container)
        addAlarm(activity, 6, 0, "Wake")
        val alarmManager = shadowOf(activity.getSystemService(AlarmManager::class.java))

        // No sound was picked in settings, so the receiver uses this default URI.
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // Gives ShadowMediaPlayer a 5000 ms length for that URI, so the player made for the
        // ringtone can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, alarmSound), ShadowMediaPlayer.MediaInfo(5000, 0))
        var player: ShadowMediaPlayer? = null
        // Captures the player that the Ringtone creates, to check its source and state later.
        ShadowMediaPlayer.setCreateListener { _, created -> player = created }
        activity.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)

        // Sends the single scheduled PendingIntent, and idle lets the broadcast reach
        // AlarmReceiver.
        alarmManager.fireAlarm(alarmManager.scheduledAlarms.single())
        idle()

        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(AlarmReceiver.CHANNEL_ID, posted.channelId)
        assertEquals(DataSource.toDataSource(activity, alarmSound), player!!.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
    }

    @Test
    fun stopWatchStartsStopsAndResets() {
        val activity = launch().get()
        activity.tap(R.id.stop_watch_container)
        val view = (activity.section() as StopWatchFragment).requireView()
        val chronometer = view.findViewById<Chronometer>(R.id.stop_watch_chronometer)
        val startStop = view.findViewById<View>(R.id.stop_watch_start_stop_btn)

        // The shown time is set whenever the base moves: at each start, and at reset.
        startStop.performClick()
        idle(5)
        startStop.performClick()
        idle(3)
        // This start puts the base 5 seconds back, so the text is 00:05 even though 8 seconds have
        // passed.
        startStop.performClick()
        assertEquals("00:05", chronometer.text.toString())
        idle(2)
        // A stop after 2 more seconds stores 7000, and the immediate start shows 00:07.
        startStop.performClick()
        startStop.performClick()
        assertEquals("00:07", chronometer.text.toString())
        // Reset sets the base to now while running, so the text shows zero.
        view.findViewById<View>(R.id.stop_watch_reset_btn).performClick()
        assertEquals("00:00", chronometer.text.toString())
    }

    @Test
    fun timerKeysBuildMinutesAndCountDownOnceASecond() {
        val activity = launch().get()
        activity.tap(R.id.time_count_container)
        val view = (activity.section() as TimeCountDownFragment).requireView()
        val display = view.findViewById<TextView>(R.id.time_count_input_output_tv)
        // The display starts at 00, and digit keys build a number of minutes.
        assertEquals("00", display.text.toString())

        activity.tap(R.id.time_count_key_1)
        activity.tap(R.id.time_count_key_5)
        assertEquals("15", display.text.toString())
        // Clear before start brings the display back to 00.
        activity.tap(R.id.time_count_clear_iv)
        assertEquals("00", display.text.toString())
        activity.tap(R.id.time_count_key_2)
        // Starting with 2 shows minutes and seconds, the seconds without padding.
        activity.tap(R.id.time_count_start_iv)
        assertEquals("2:0", display.text.toString())
        idle(1)
        assertEquals("1:59", display.text.toString())
        // While counting, keys and clear leave the display as it is.
        activity.tap(R.id.time_count_key_7)
        activity.tap(R.id.time_count_clear_iv)
        assertEquals("1:59", display.text.toString())
        // 119 more seconds make 120 in all, the end of the two minutes, after which a key sets the
        // input again.
        idle(119)
        activity.tap(R.id.time_count_key_3)
        assertEquals("3", display.text.toString())
    }

    @Test
    fun calendarShowsTodaysDate() {
        val activity = launch().get()
        activity.tap(R.id.calendar_view_container)
        val view = (activity.section() as CalendarViewFragment).requireView()

        // Both sides read the same day, formatted day-month-year.
        assertEquals(SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date()),
            view.findViewById<TextView>(R.id.current_date).text.toString())
        assertTrue(view.findViewById<View>(R.id.calendar_view) is CalendarView)
        assertEquals(activity.color(R.color.purple_500), activity.label(R.id.calendar_view_txt).currentTextColor)
    }

    @Test
    fun settingsKeepsThePickedAlarmSound() {
        val activity = launch().get()
        // onOptionsItemSelected returns true for the settings item, which opens SettingsFragment.
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(R.id.settings)))
        idle()
        // No section label stays highlighted: each one is white and italic.
        listOf(R.id.prayer_time_txt, R.id.world_clock_txt, R.id.sleeping_time_txt, R.id.stop_watch_txt,
            R.id.timer_count_txt, R.id.calendar_view_txt).map { activity.label(it) }.forEach {
            assertEquals(activity.color(R.color.white), it.currentTextColor)
            assertEquals(Typeface.ITALIC, it.typeface.style)
        }

        activity.tap(R.id.settings_alarm_sound_btn)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.action)
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0))
        val picked = Uri.parse("content://media/internal/audio/media/7")
        // The result goes back through the activity to the fragment that started the picker, whose
        // onActivityResult stores it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked))

        // Receiving the result leaves the settings section in place.
        assertTrue(activity.section() is SettingsFragment)
        assertEquals(picked.toString(), activity.getSharedPreferences(SettingsFragment.PREFS_NAME, Context.MODE_PRIVATE)
            .getString(SettingsFragment.ALARM_SOUND_KEY, null))
    }

    @Test
    fun backTwiceWithinASecondExits() {
        val activity = launch().get()
        // The first press only shows the snackbar.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals("Press Twice to exit!",
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertFalse(activity.isFinishing)

        // Pressed again without idling the looper, so no time has passed, and the activity
        // finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
