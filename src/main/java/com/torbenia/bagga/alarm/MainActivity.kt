/*
 * Runs the app's main screen: a toolbar with a navigation drawer, a row of section labels, a
 * fragment container that shows one section at a time, and a banner ad. onCreate sets up every
 * click handler. Each section handler restyles the six labels so that one stands out, then
 * replaces the container's fragment. Prayer times depend on the static
 * AlarmFragment.writePermission, which checkWritePermission refreshes in onCreate and onResume.
 * World clock and calendar may first show a loaded interstitial and open from its close callback;
 * the world and calendar flags track this. Runtime permission requests are split by API level
 * between setupPermissions and the end of onCreate.
 */
package com.torbenia.bagga.alarm

import android.Manifest
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.torbenia.bagga.alarm.ads.AdMobInterstitial
import com.torbenia.bagga.alarm.ads.InterstitialClosedListener
import com.torbenia.bagga.alarm.ads.InterstitialClosedListenerImplementer
import com.torbenia.bagga.alarm.fragments.AlarmFragment
import com.torbenia.bagga.alarm.fragments.CalendarViewFragment
import com.torbenia.bagga.alarm.fragments.PrayerTimeFragment
import com.torbenia.bagga.alarm.fragments.SettingsFragment
import com.torbenia.bagga.alarm.fragments.SleepingTimeFragment
import com.torbenia.bagga.alarm.fragments.StopWatchFragment
import com.torbenia.bagga.alarm.fragments.TimeCountDownFragment
import com.torbenia.bagga.alarm.fragments.WorldClockFragment

class MainActivity : AppCompatActivity() {
    /**
     * Every drawer menu action closes this layout once it has acted. The toggle is registered on
     * it as a listener, so the toolbar icon follows the drawer as it opens and closes.
     */
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mFragmentContainerView: FragmentContainerView
    /**
     * Links the toolbar's navigation icon to the drawer. syncState in onCreate sets the icon to
     * match whether the drawer is open or closed at that moment.
     */
    private lateinit var mToggle: ActionBarDrawerToggle
    private lateinit var mToolbar: Toolbar
    private lateinit var mNavigationView: NavigationView
    /**
     * The six section labels below are restyled together on each section switch. The chosen label
     * gets a highlight colour and bold, and the rest get a plain colour and italic. The alarm
     * section instead gives all six white BOLD_ITALIC.
     */
    private lateinit var prayerTimeTxt: TextView
    private lateinit var worldClockTxt: TextView
    private lateinit var sleepingTimeTxt: TextView
    private lateinit var stopWatchTxt: TextView
    private lateinit var timerCountTxt: TextView
    private lateinit var calendarViewTxt: TextView
    /**
     * Wall-clock time in milliseconds of the last back press, compared with the clock in the back
     * callback. Starting at 0 makes the first press only show the hint, because 0 + 1000 is far
     * below the current time.
     */
    private var backPressed: Long = 0
    /**
     * Public section flags. prayer(), world(), stop() and calendar() set their own flag to true,
     * and the sleeping click handler sets sleeping. Nothing in this class sets any of them back to
     * false, so once a section has opened, its flag stays true for the life of this activity
     * instance.
     */
    var prayer = false
    var world = false
    var sleeping = false
    var stop = false
    var calendar = false
    /**
     * Request code passed to startActivityForResult when the write-settings screen is opened from
     * the prayer-time dialog.
     */
    private val WRITE_SETTINGS_REQUEST_CODE = 101
    /**
     * Marks the combined notification-and-audio request made by setupPermissions and makeRequest.
     * onRequestPermissionsResult checks only this code. Both constants hold 101.
     */
    private val NOTIFICATION_REQUEST_CODE = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated first. checkWritePermission has no view work, but
        // initializeAds and every findViewById below look up views in this layout.
        setContentView(R.layout.activity_main)
        // Must run before any click handler reads AlarmFragment.writePermission. The flag is taken
        // from the system here and again in onResume, on return from the write-settings screen.
        checkWritePermission()

        // On API 33 and above this may show a rationale dialog or the system prompt. Both appear
        // asynchronously, so the rest of onCreate keeps running while they are up.
        setupPermissions()
        // Must come after setContentView, because it looks up the ad container in the layout.
        initializeAds()


        mToolbar = findViewById(R.id.tool_bar)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        mNavigationView = findViewById(R.id.navigation_menu_view)
        mFragmentContainerView = findViewById(R.id.fragment_container_view)
        prayerTimeTxt = findViewById(R.id.prayer_time_txt)
        worldClockTxt = findViewById(R.id.world_clock_txt)
        sleepingTimeTxt = findViewById(R.id.sleeping_time_txt)
        stopWatchTxt = findViewById(R.id.stop_watch_txt)
        timerCountTxt = findViewById(R.id.timer_count_txt)
        calendarViewTxt = findViewById(R.id.calendar_view_txt)
        val prayerTimeSubContainer: LinearLayout = findViewById(R.id.prayer_time_sub_container)
        val worldClockSubContainer: LinearLayout = findViewById(R.id.world_clock_sub_container)
        val sleepingTimeSubContainer: LinearLayout = findViewById(R.id.sleeping_time_sub_container)
        val alarmSubContainer: LinearLayout = findViewById(R.id.alarm_sub_container)
        val stopWatchSubContainer: LinearLayout = findViewById(R.id.stop_watch_sub_container)
        val timeCountSubContainer: LinearLayout = findViewById(R.id.time_count_sub_container)
        val calendarViewSubContainer: LinearLayout = findViewById(R.id.calendar_view_sub_container)

        // overflowIcon is nullable, so the tint is skipped when the toolbar has no overflow icon.
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        mToolbar.overflowIcon?.setTint(Color.WHITE)

        // Makes the toolbar the activity's action bar. Its menu then goes through
        // onCreateOptionsMenu and onOptionsItemSelected.
        setSupportActionBar(mToolbar)
        // The two string resources describe the open and closed drawer states for accessibility.
        mToggle = ActionBarDrawerToggle(
            this,
            mDrawerLayout,
            mToolbar,
            R.string.drawer_open,
            R.string.drawer_close,

            )
        mToggle.drawerArrowDrawable.color = ContextCompat.getColor(this, R.color.white)
        // Registering the toggle as a listener makes the arrow icon follow drawer slides.
        // syncState then aligns the icon with the drawer's state when it starts.
        mDrawerLayout.addDrawerListener(mToggle)
        mToggle.syncState()

        // A null tint list lets the menu icons keep their own colours instead of a uniform tint.
        mNavigationView.itemIconTintList = null
        // Each branch closes the drawer after acting. The listener returns true for every id,
        // including ids with no branch, so the tapped item is shown as selected.
        mNavigationView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.contact_us -> {
                    // The dialog's only button dismisses it. The drawer closes at once behind the
                    // dialog.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Contact Us ")
                        .setMessage("Name: \n Email: \n Address: ")
                        .setPositiveButton("Ok") { di, i ->
                            di.dismiss()
                        }
                    builder.show()
                    mDrawerLayout.close()
                }
                R.id.feed_back -> {
                    // ACTION_SENDTO with a mailto URI offers only apps that handle mail, and a
                    // chooser wraps it. Any ActivityNotFoundException is caught and logged, so the
                    // drawer still closes.
                    try {
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.data = Uri.parse("mailto:feedback@company.example")
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
                        intent.putExtra(Intent.EXTRA_TEXT, "Write Something...")

                        startActivity(Intent.createChooser(intent, "Chooser Title"))

                    } catch (e: ActivityNotFoundException) {
                        Log.d("GMAil", "G-mail Not Found")
                    }
                    mDrawerLayout.close()
                }

                R.id.more_apps -> {
                    // A VIEW intent on a web URI opens whatever app handles it. If none can, the
                    // exception is printed and the drawer still closes.
                    try {
                        val uri =
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio&hl=en_US&gl=US")
                        val intent = Intent(ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    mDrawerLayout.close()
                }
                R.id.privacy_policy -> {
                    // Same pattern as the store link: a VIEW intent for a web page, with a failure
                    // only printed.
                    try {
                        val uri =
                            Uri.parse("https://policies.example/privacy-policy.html")
                        val intent = Intent(ACTION_VIEW, uri)
                        startActivity(intent)

                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    mDrawerLayout.close()
                }
                R.id.rate_us -> {
                    try {
                        // The market scheme needs an installed app that handles it. Without one,
                        // startActivity throws and the tap only prints the stack trace.
                        // packageName points the link at this app's own listing.
                        val uri = Uri.parse("market://details?id=$packageName")
                        val intent = Intent(ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    mDrawerLayout.close()
                }
                R.id.share_apps -> {
                    try {
                        // ACTION_SEND with type text/plain, and no chooser, leaves the system to
                        // pick or ask for a receiving app. The shared text joins the app name with
                        // a store link built from packageName.
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "Check out " + resources.getString(R.string.app_name) + "  https://play.google.com/store/apps/details?id=" + packageName
                        )
                        intent.type = "text/plain"
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    mDrawerLayout.close()
                }

            }
            true
        }


        val prayerTimeContainer: LinearLayout = findViewById(R.id.prayer_time_container)
        prayerTimeContainer.setOnClickListener {
            // Prayer times open only while AlarmFragment.writePermission is true.
            // checkWritePermission seeds that flag from Settings.System.canWrite, and the dialog
            // buttons below also change it until onResume reads the system setting again.
            if (AlarmFragment.writePermission) {
                buttonClick(it)
            } else {
                val builder = android.app.AlertDialog.Builder(this)

                builder.setTitle("Permission Required")
                builder.setMessage("Please grant the WRITE_SETTINGS permission to run the app.")
                // The package: URI opens the system's write-settings screen for this app only, not
                // a list of all apps.
                builder.setPositiveButton("Open Settings") { _, _ ->
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + packageName)
                    startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE)
                    AlarmFragment.writePermission = true
                }
                builder.setNegativeButton("Cancel") { _, _ ->
                    AlarmFragment.writePermission = false
                }
                builder.show()

            }


        }

        val worldClockContainer: LinearLayout = findViewById(R.id.world_clock_container)
        // While world is false, a loaded interstitial is shown first and the world clock opens
        // from its close listener. With no loaded ad, world(it) runs at once. world() sets the
        // flag, so every later click takes the direct branch and skips the ad path.
        worldClockContainer.setOnClickListener {

            if (world) {
                it.startAnimation(
                    AnimationUtils.loadAnimation(
                        this@MainActivity,
                        R.anim.btn_clicked_anim
                    )
                )
                it.isClickable = true
                // This direct branch colours the labels black, with main_theme_color on world
                // clock. world() uses a different scheme on the first open: white, with purple_500
                // on world clock.
                prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.main_theme_color))
                sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.black))

                // Passing the label's current typeface keeps its font family and applies only the
                // new style. Each switch therefore restyles from whatever the last switch left.
                prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
                worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.BOLD)
                sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
                stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.ITALIC)
                timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
                calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.ITALIC)


                // replace removes the fragment currently in the container and adds a new instance.
                // The transaction is not put on the back stack, so Back never returns to the
                // previous section and reaches the exit callback instead.
                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
                    .replace(R.id.fragment_container_view, WorldClockFragment())
                    .commit()
            } else {

                // When no ad is ready, the section opens immediately with no wait.
                if (AdMobInterstitial.isAlreadyLoaded) {
                    AdMobInterstitial.showInterstitial(this@MainActivity)

                    // The listener is registered right after showInterstitial is called. It
                    // captures it, the clicked container, so the same view is animated when the
                    // section opens after the ad closes.
                    InterstitialClosedListenerImplementer.setOnInterstitialClosedMaster(object :
                        InterstitialClosedListener {

                        // Callback function when Interstitial Ad is closed.
                        override fun onInterstitialClosedMaster() {
                            // Qualified with this@MainActivity to reach the activity's method from
                            // inside the listener object.
                            this@MainActivity.world(it)
                        }
                    })
                } else {
                    world(it)
                }
            }
        }


        val sleepingTimeContainer: LinearLayout = findViewById(R.id.sleeping_time_container)
        // No ad path: every click sets the flag and opens the sleeping-time section right away.
        sleepingTimeContainer.setOnClickListener {
            sleeping = true
            sleeping(it)

        }

        val alarmContainer: LinearLayout = findViewById(R.id.alarm_container)
        // Alarm is the only section that turns all six labels white BOLD_ITALIC, so no label
        // stands out. It has no flag and opens on every click.
        alarmContainer.setOnClickListener {
            it.startAnimation(
                AnimationUtils.loadAnimation(
                    this@MainActivity,
                    R.anim.btn_clicked_anim
                )
            )
            it.isClickable = true

            prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.white))

            prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.BOLD_ITALIC)
            worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.BOLD_ITALIC)
            sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.BOLD_ITALIC)
            stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.BOLD_ITALIC)
            timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.BOLD_ITALIC)
            calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.BOLD_ITALIC)


            // Each click builds a fresh fragment, even when the alarm section is already showing.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
                .replace(R.id.fragment_container_view, AlarmFragment())
                .commit()
        }

        val stopWatchContainer: LinearLayout = findViewById(R.id.stop_watch_container)
        stopWatchContainer.setOnClickListener {
            // While stop is false, stop(it) sets the flag and applies the same white and
            // purple_500 styling as this branch. Both paths show the stopwatch in the same way.
            if (stop) {
                stop = true
                it.startAnimation(
                    AnimationUtils.loadAnimation(
                        this@MainActivity,
                        R.anim.btn_clicked_anim
                    )
                )
                it.isClickable = true
                prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
                worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
                sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
                stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.purple_500))
                timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
                calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.white))

                prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
                worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.ITALIC)
                sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
                stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.BOLD)
                timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
                calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.ITALIC)


                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
                    .replace(R.id.fragment_container_view, StopWatchFragment())
                    .commit()
            } else {
                stop(it)
            }
        }

        val timeCountContainer: LinearLayout = findViewById(R.id.time_count_container)
        // No flag and no ad: each click highlights the countdown label in purple_500 and swaps in
        // a new TimeCountDownFragment.
        timeCountContainer.setOnClickListener {
            it.startAnimation(
                AnimationUtils.loadAnimation(
                    this@MainActivity,
                    R.anim.btn_clicked_anim
                )
            )
            it.isClickable = true
            prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.purple_500))
            calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.white))

            prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
            worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.ITALIC)
            sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
            stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.ITALIC)
            timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.BOLD)
            calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.ITALIC)


            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
                .replace(R.id.fragment_container_view, TimeCountDownFragment())
                .commit()
        }

        val calendarViewContainer: LinearLayout = findViewById(R.id.calendar_view_container)
        calendarViewContainer.setOnClickListener {
            // Same rule as the world clock. Until calendar() has set calendar to true, a click may
            // first show a loaded interstitial, and the section opens from the close callback.
            if (calendar) {
                calendar = true
                it.startAnimation(
                    AnimationUtils.loadAnimation(
                        this@MainActivity,
                        R.anim.btn_clicked_anim
                    )
                )
                it.isClickable = true
                // Later clicks use black labels with main_theme_color on calendar. calendar() uses
                // white, with purple_500 on calendar.
                prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.black))
                calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.main_theme_color))

                prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
                worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.ITALIC)
                sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
                stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.ITALIC)
                timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
                calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.BOLD)


                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
                    .replace(R.id.fragment_container_view, CalendarViewFragment())
                    .commit()
            } else {
                if (AdMobInterstitial.isAlreadyLoaded) {
                    AdMobInterstitial.showInterstitial(this@MainActivity)

                    InterstitialClosedListenerImplementer.setOnInterstitialClosedMaster(object :
                        InterstitialClosedListener {

                        // Callback function when Interstitial Ad is closed.
                        override fun onInterstitialClosedMaster() {
                            this@MainActivity.calendar(it)
                        }
                    })
                } else {
                    calendar(it)
                }

            }
        }

        // A second back press within one second closes the activity
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Example: a press at 5000 ms shows the hint and stores 5000. A press at 5600 finds
            // 6000 > 5600 and finishes. A press at 6200 would instead show the hint again.
            // backPressed is updated on every press, so each press restarts the window.
            override fun handleOnBackPressed() {
                if (backPressed + 1000 > System.currentTimeMillis())
                    finish()
                else
                    Snackbar.make(
                        mToolbar,
                        "Press Twice to exit!",
                        Snackbar.LENGTH_SHORT
                    ).show()
                backPressed = System.currentTimeMillis()
            }
        })

        // Android keeps one permission request open at a time. From API 33 on, setupPermissions
        // asks for audio together with notifications, so audio alone is asked here only once
        // notifications are granted; legacy storage is asked only below API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(
                this@MainActivity,
                READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // onRequestPermissionsResult does not check code 4201, so this result only reaches the
            // super call.
            ActivityCompat.requestPermissions(this, arrayOf(READ_EXTERNAL_STORAGE), 4201)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    READ_MEDIA_AUDIO
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Code 4202 is likewise not checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, arrayOf(READ_MEDIA_AUDIO), 4202)
            }
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS, together with READ_MEDIA_AUDIO, only on API 33 and above. On
     * lower levels the permission result is computed but nothing is requested.
     */
    private fun setupPermissions() {
        val permission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        )

        // On API 33 and above, with notifications not granted, there are two routes. One is a
        // rationale dialog whose OK sends the request; the other is a direct request through
        // makeRequest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permission != PackageManager.PERMISSION_GRANTED) {
            Log.e("TESTTAG", "Permission to record denied")
            // This is true after the user has denied once without blocking further prompts. On
            // first launch it is false, so the system prompt appears without the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                // The dialog has only an OK button. Closing it any other way requests nothing
                // until onCreate runs again.
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Permission to post notification is required for this app.")
                    .setTitle("Permission required")
                builder.setPositiveButton("OK") { dialog, id ->
                    Log.e("TESTTAG", "Clicked")
                    // Audio is asked in the same request, so one system prompt flow covers both
                    // permissions.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS, READ_MEDIA_AUDIO),
                        NOTIFICATION_REQUEST_CODE
                    )
                }
                val dialog = builder.create()
                dialog.show()


            } else {
                makeRequest()
            }

        }
    }

    /**
     * Same array and request code as the dialog's OK button, so both routes end in the same
     * onRequestPermissionsResult branch.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS, READ_MEDIA_AUDIO),
            NOTIFICATION_REQUEST_CODE
        )
    }

    /**
     * Runs after onCreate on first start and after every return to the activity. The prayer-time
     * flag is therefore reread from the system before the user can tap the container again.
     */
    override fun onResume() {
        super.onResume()
        // The user may come back from the write-settings screen without granting it.
        checkWritePermission()
    }

    /**
     * Only the combined request is inspected, and only its first entry. grantResults follows the
     * order of the requested array, so index 0 is POST_NOTIFICATIONS. Example: notifications
     * allowed and audio denied give [GRANTED, DENIED] and log "granted".
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        //check for code
        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            //if the request is cancelled the array is empty
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("TESTTAG", "Permission has been granted by user")
            } else {
                Log.i("TESTTAG", "Permission has been denied by user")
            }
        }
    }

    /**
     * Returning false means the options menu is not shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * The settings item turns every label white italic with none highlighted, and shows a new
     * SettingsFragment. Any other item id goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.settings) {
            prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
            calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.white))

            prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
            worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.ITALIC)
            sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
            stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.ITALIC)
            timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
            calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.ITALIC)

            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
                .replace(R.id.fragment_container_view, SettingsFragment())
                .commit()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Forwards to prayer. It is reached only when writePermission is true.
     */
    private fun buttonClick(it: View) {
        prayer(it)
    }

    /**
     * Sets the prayer flag, animates the clicked view and highlights the prayer label in bold
     * purple_500 while the others go white italic. It then swaps in a new PrayerTimeFragment. The
     * write-settings check happens in the click handler, not here, so a direct call opens prayer
     * times whatever the flag holds.
     */
    fun prayer(it: View) {
        prayer = true
        it.startAnimation(
            AnimationUtils.loadAnimation(
                this@MainActivity,
                R.anim.btn_clicked_anim
            )
        )
        it.isClickable = true
        prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.purple_500))
        worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.white))


        prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.BOLD)
        worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.ITALIC)
        sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
        stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.ITALIC)
        timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
        calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.ITALIC)


        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
            .replace(R.id.fragment_container_view, PrayerTimeFragment())
            .commit()

    }

    /**
     * Settings.System.canWrite reports the user's current choice on the write-settings screen. The
     * result overwrites whatever the dialog buttons last stored in the static flag.
     */
    private fun checkWritePermission() {
        if (Settings.System.canWrite(this)) {
            // WRITE_SETTINGS permission is already granted
            AlarmFragment.writePermission = true

        } else {
            // WRITE_SETTINGS permission is not granted
            AlarmFragment.writePermission = false

        }
    }

    /**
     * Applies the sleeping-time styling and fragment. Unlike prayer, stop, world and calendar,
     * this method does not set its own flag; the click handler sets sleeping before calling it.
     */
    fun sleeping(it: View) {
        it.startAnimation(
            AnimationUtils.loadAnimation(
                this@MainActivity,
                R.anim.btn_clicked_anim
            )
        )
        it.isClickable = true
        prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.purple_500))
        stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.white))

        prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
        worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.ITALIC)
        sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.BOLD)
        stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.ITALIC)
        timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
        calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.ITALIC)

        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
            .replace(R.id.fragment_container_view, SleepingTimeFragment())
            .commit()
    }

    /**
     * Sets stop before styling, so the next click on the stopwatch container takes that handler's
     * inline branch.
     */
    fun stop(it: View) {
        stop = true
        it.startAnimation(
            AnimationUtils.loadAnimation(
                this@MainActivity,
                R.anim.btn_clicked_anim
            )
        )
        it.isClickable = true
        prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.purple_500))
        timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.white))

        prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
        worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.ITALIC)
        sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
        stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.BOLD)
        timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
        calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.ITALIC)


        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
            .replace(R.id.fragment_container_view, StopWatchFragment())
            .commit()
    }

    /**
     * Opens the world clock with white labels and a bold purple_500 highlight. It is called either
     * directly or from the interstitial close listener. Setting world here is what sends every
     * later click past the ad path.
     */
    fun world(it: View) {
        world = true
        it.startAnimation(
            AnimationUtils.loadAnimation(
                this@MainActivity,
                R.anim.btn_clicked_anim
            )
        )
        it.isClickable = true
        prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.purple_500))
        sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.white))

        prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
        worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.BOLD)
        sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
        stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.ITALIC)
        timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
        calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.ITALIC)


        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
            .replace(R.id.fragment_container_view, WorldClockFragment())
            .commit()
    }

    /**
     * Same role as world() for the calendar: it sets the flag, then shows CalendarViewFragment
     * with white labels and a bold purple_500 highlight on calendar.
     */
    fun calendar(it: View) {
        calendar = true
        it.startAnimation(
            AnimationUtils.loadAnimation(
                this@MainActivity,
                R.anim.btn_clicked_anim
            )
        )
        it.isClickable = true
        prayerTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        worldClockTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        sleepingTimeTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        stopWatchTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        timerCountTxt.setTextColor(ContextCompat.getColor(this, R.color.white))
        calendarViewTxt.setTextColor(ContextCompat.getColor(this, R.color.purple_500))

        prayerTimeTxt.setTypeface(prayerTimeTxt.typeface, Typeface.ITALIC)
        worldClockTxt.setTypeface(worldClockTxt.typeface, Typeface.ITALIC)
        sleepingTimeTxt.setTypeface(sleepingTimeTxt.typeface, Typeface.ITALIC)
        stopWatchTxt.setTypeface(stopWatchTxt.typeface, Typeface.ITALIC)
        timerCountTxt.setTypeface(timerCountTxt.typeface, Typeface.ITALIC)
        calendarViewTxt.setTypeface(calendarViewTxt.typeface, Typeface.BOLD)


        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.custom_fragment_anim, R.anim.custom_fragment_anim)
            .replace(R.id.fragment_container_view, CalendarViewFragment())
            .commit()
    }


    /**
     * Both are set in initializeAds, which must run before loadBanner reads adView. They are
     * looked up and created once per activity instance.
     */
    private lateinit var adContainerView: FrameLayout
    private lateinit var adView: AdView
    /**
     * Creates the banner view in code, adds it to the layout's container, then loads it. It also
     * starts loading the interstitial that the world clock and calendar handlers check through
     * isAlreadyLoaded.
     */
    fun initializeAds() {
        adContainerView = findViewById(R.id.adcontainter)
        adView = AdView(this)
        // The Mobile Ads SDK lets the unit ID be set only once on an AdView, and it must be set
        // before loadAd.
        adView.setAdUnitId("ca-app-pub-xxxxxxxxxxxxxxxx/yyyyyyyyyy")
        adContainerView.addView(adView)

        // Call function to load Adaptive Banner Ad
        loadBanner()
        AdMobInterstitial.loadInterstitial(this)

    }


    /**
     * The size must be set before loadAd. Reading adSize here works it out from the screen width
     * at the moment the banner loads.
     */
    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()
        adView.setAdSize(adSize)
        adView.loadAd(adRequest)
    }


    /**
     * A getter, so the display metrics are read again on every access rather than cached.
     */
    private val adSize: AdSize
        get() {
            // Determine the screen width to use for the ad width
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density
            val adWidthPixels = outMetrics.widthPixels

            // Converts the width from pixels to dp, and toInt truncates. Example: a screen 1080 px
            // wide at density 2.75 gives 392.7, so 392 dp. The adaptive call then picks a banner
            // height for that width in the current orientation.
            val adWidth = (adWidthPixels / density).toInt()

            // Get the anchored adaptive ad size for the current orientation
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)

        }


}
