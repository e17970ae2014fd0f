/*
 * Runs the app's main screen: a toolbar with a drawer toggle, a banner ad, category tabs backed by
 * a ViewPager2, and a navigation drawer whose items open other activities, web links or popups.
 * onCreate binds the views into the lateinit fields, which onResume and onKeyDown then read.
 * onStart checks for a store update through checkUpdate and startUpdateFlow, and
 * activityResultLauncher reports the result, running the check again on failure. onResume
 * refreshes the connectivity check, the greeting and the pending points. Back closes the drawer,
 * or asks for an in-app review before moving to ExitActivity.
 */
package com.jalderix.MakeEasy

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2

import com.jalderix.MakeEasy.adapter.ViewPagerAdapter
import com.jalderix.MakeEasy.dialog.NoInternet
import com.jalderix.MakeEasy.dialog.Popup
import com.jalderix.MakeEasy.dialog.Profile
import com.jalderix.MakeEasy.service.Constant
import com.jalderix.MakeEasy.service.Network
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import java.util.Calendar

class MainActivity : AppCompatActivity() {
    private lateinit var drawer : DrawerLayout
    /**
     * Drawer header label for pending points, shown only while Constant.points is positive.
     */
    private lateinit var point : TextView
    /**
     * Drawer header label holding the time-of-day greeting followed by the user's name.
     */
    private lateinit var coder : TextView
    private lateinit var navigationView : NavigationView
    /**
     * Starts false and is set to true only by the permission callback below, so a denial or an
     * unasked permission leaves it false.
     */
    private var hasNotificationPermissionGranted = false
    private lateinit var mAppUpdateManager: AppUpdateManager
    private lateinit var reviewManager: ReviewManager

    /**
     * Registered as a property initializer so registration happens during construction, because
     * the Activity Result API requires launchers to be registered before the activity reaches
     * STARTED.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                // The app can post notifications.
                hasNotificationPermissionGranted = true
            } else {
                // Tell the user that notifications are disabled
                Popup(this,"OOPS !","You are opt out for notification service. You not be able to received any type of notification!",true).show()
            }
        }
    
    @SuppressLint("MissingInflatedId")
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When Constant.restartIfSessionLost returns true, onCreate stops here before
        // setContentView, so no view or field below is bound.
        if (Constant.restartIfSessionLost(this)) return
        setContentView(R.layout.activity_main)

        //Top bar components start
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        //load banner ads start
        val adLayout : LinearLayout = findViewById(R.id.adView)
        // The banner is built in code and placed in the adView container; the unit id and size
        // must be set before loadAd is called.
        val bannerView = AdView(this)
        adLayout.addView(bannerView)
        bannerView.adUnitId = getString(R.string.banner_id)
        bannerView.setAdSize(Constant.getAdSize(this, false))
        val request = AdRequest.Builder().build()
        bannerView.loadAd(request)


        //Initializing mAppUpdateManager
        mAppUpdateManager = AppUpdateManagerFactory.create(this)
        //Initializing reviewManager
        reviewManager = ReviewManagerFactory.create(this)
        
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request, and it is asked only when not already granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Navigation Drawer Components Start
        drawer = findViewById(R.id.drawer)
        // Links the drawer to the toolbar's home button; both accessibility strings use app_name,
        // and syncState after addDrawerListener makes the icon match the drawer's current open or
        // closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.app_name,
            R.string.app_name
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        //Navigation Bar Items start
        navigationView = findViewById(R.id.navigation)
        // Both header labels come from the first header view, index 0.
        point = navigationView.getHeaderView(0).findViewById(R.id.bal)
        coder = navigationView.getHeaderView(0).findViewById(R.id.user)
        // Closes the drawer before acting on the item id; returning false leaves the tapped item
        // unselected.
        navigationView.setNavigationItemSelectedListener { item ->
            drawer.closeDrawer(GravityCompat.START)
            if(item.itemId == R.id.add){
                // pageTitle is set before the start so AddActivity can read it when it opens.
                AddActivity.pageTitle = Constant.ADD_QUESTION
                startActivity(Intent(this, AddActivity::class.java))
            }else if (item.itemId == R.id.hire){
                // Opens an external messaging link with prefilled text through ACTION_VIEW.
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://wa.me/15550100000?text=I%20want%20to%20hire%20you%20for%20my%20project.")))
            }else if (item.itemId == R.id.contact){
                Popup(this,"About Us",getString(R.string.contact), true).show()
            }else if (item.itemId == R.id.policy){
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://app.example/policy.php")))
            }else if (item.itemId == R.id.terms){
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://app.example/toc.php")))
            }else if (item.itemId == R.id.about){
                Popup(this,"About Us",getString(R.string.about), true).show()
            }
            false
        }

        // Profile Open with interstitial ads
        findViewById<View>(R.id.profile).setOnClickListener{
            // Each tap loads a new interstitial, and WebActivity is opened in each of the three
            // outcomes: load failure, dismissal of the shown ad, or failure to show it.
            val request =AdRequest.Builder().build()
            InterstitialAd.load(this, getString(R.string.interstitial_id), request, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    startActivity(Intent(this@MainActivity, WebActivity::class.java) )
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    // The callback is attached before show() so both the dismissal and the
                    // show-failure events are caught.
                    interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback(){
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            startActivity(Intent(this@MainActivity, WebActivity::class.java) )
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            super.onAdFailedToShowFullScreenContent(adError)
                            startActivity(Intent(this@MainActivity, WebActivity::class.java) )
                        }
                    }
                    interstitialAd.show(this@MainActivity)
                }
            })
        }

        // Category Components Start
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager)
        // The adapter is set before the mediator attaches, and Constant.categories must hold an
        // entry for every page position, or tab labelling fails with an out-of-range index.
        viewPager2.adapter = ViewPagerAdapter(this)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        TabLayoutMediator(
            tabLayout, viewPager2
        ) { tab, position -> tab.text = Constant.categories[position] }.attach()
    }

    override fun onResume() {
        // onResume runs each time the screen returns to the foreground, for example after
        // AddActivity or WebActivity, so these values are refreshed then.
        checkConnection()
        // At 14:00 the label reads "Good Afternoon," then a line break and the user name.
        coder.text = greetingsText() + Constant.user.name
        // Zero or a negative count hides the label entirely.
        if(Constant.points > 0 ) {
            point.text = Constant.points.toString() + "+ will be credited at the end of this session"
            point.visibility = View.VISIBLE
        }else{point.visibility = View.GONE}
        // The header click listener is set again on every resume, replacing the previous one.
        navigationView.getHeaderView(0).setOnClickListener {
            drawer.closeDrawer(GravityCompat.START)
            Profile(this).show()
        }


        super.onResume()
    }

    /**
     * Uses the hour in the device's default time zone: 0–11 gives morning, 12–15 afternoon, 16–20
     * evening and 21–23 night, so hour 16 yields "Good Evening".
     */
    private fun greetingsText(): String {
        val c = Calendar.getInstance()
        val hour = c[Calendar.HOUR_OF_DAY]
        return if (hour < 12) {
            "Good Morning,\n"
        } else if (hour < 16) {
            "Good Afternoon,\n"
        } else if (hour < 21) {
            "Good Evening,\n"
        } else {
            "Good Night,\n"
        }
    }


    /**
     * Does nothing when online; when offline it shows the NoInternet dialog, whose retry calls
     * this method again, showing another dialog if the device is still offline.
     */
    private fun checkConnection() {
        val isOnline: Boolean = Network(this).isOnline()
        if (!isOnline) {
            val noInternet = NoInternet(this, object :
                NoInternet.OnRetryListener{
                override fun onRetry() {
                    checkConnection()
                }
            })
            noInternet.show()
        }
    }


    /**
     * Placing the check in onStart repeats it every time the activity becomes visible.
     */
    override fun onStart() {
        checkUpdate()
        super.onStart()
    }

    private fun checkUpdate() {
        // The lookup is asynchronous and only a success listener is attached, so a failed lookup
        // does nothing.
        val appUpdateInfoTask = mAppUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateType.IMMEDIATE
                )) {
                // An immediate update is preferred whenever one is available and allowed.
                startUpdateFlow(appUpdateInfo)
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // A flexible update is started only once the installed version is at least 4 days stale
                if (
                    (appUpdateInfo.clientVersionStalenessDays() ?: -1) >= Constant.DAYS_FOR_FLEXIBLE_UPDATE
                    &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    // A null staleness count becomes -1, which falls below any non-negative
                    // threshold, so the flexible flow is then skipped.
                    startUpdateFlow(appUpdateInfo)
                }
            }
        }
    }

    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo){
        try {
            // The type is chosen again here, immediate if allowed and otherwise flexible, matching
            // the branch checkUpdate took; asset pack deletion is permitted, and a
            // SendIntentException is only printed.
            mAppUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                activityResultLauncher,
                AppUpdateOptions.newBuilder(
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                ).setAllowAssetPackDeletion(true).build()
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * Declared below its use in startUpdateFlow, but as a property initializer it is registered at
     * construction, before onStart can call checkUpdate.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult ->
        when (result.resultCode) {
            RESULT_OK -> {
                Toast.makeText(this,"Update success!",Toast.LENGTH_SHORT).show()
            }
            RESULT_CANCELED -> {
                Toast.makeText(this,"Update canceled by user!",Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Any result other than OK or CANCELED shows a failure toast and runs checkUpdate
                // again, which may restart the update flow.
                Toast.makeText(this,"Update Failed!",Toast.LENGTH_SHORT).show()
                checkUpdate()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed by returning true, so default back handling never runs for it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(drawer.isDrawerOpen(GravityCompat.START)){
                drawer.closeDrawer(GravityCompat.START)
            }else{
                // The review request is asynchronous; on success the review flow is launched, and
                // on failure the app goes straight to ExitActivity and finishes.
                reviewManager.requestReviewFlow().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val reviewInfo = task.result
                        reviewManager.launchReviewFlow(this,reviewInfo).addOnCompleteListener {
                            // The review flow's completion does not report whether the user left a
                            // review, so the exit proceeds whatever happened.
                            startActivity(Intent(this,ExitActivity::class.java))
                            finish()
                        }
                    } else {
                        startActivity(Intent(this,ExitActivity::class.java))
                        finish()
                    }
                }
            }
            return true
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
