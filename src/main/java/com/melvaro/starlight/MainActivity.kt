/*
 * Hosts the sky view screen. On creation it picks an orientation provider from the sensors the
 * device has. It builds a black RelativeLayout with two icon buttons and, when OpenGL setup
 * succeeds, a full-screen StarGLSurfaceView wired to that provider and to the usable display size.
 * It then counts launches to schedule a one-time rate prompt, asks for fine location, and creates
 * the banner host and purchase object unless the SettingsFile preferences mark ads as removed.
 * Resume and pause/stop toggle keep-screen-on and the GL view, and permission results feed back
 * into the LocationWrapper built in onCreate.
 */
package com.melvaro.starlight

import results.PermissionCallback

import handlers.GlyphMetrics

import app.sky.AdBannerHost
import app.sky.DialogActionListener
import app.sky.DialogDismissListener
import app.sky.LocationWrapper
import app.sky.PermissionRequestListener
import app.sky.SkyViewOwner
import app.sky.StarGLSurfaceView
import app.sky.ToolbarClickListener

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.WindowCompat

import orientation.AccelOrientationProvider
import orientation.GyroOrientationProvider
import orientation.OrientationProvider

import com.google.android.gms.ads.MobileAds

import billing.SkyObject

import view.LocationConsumer

import tasks.RateRunnable

class MainActivity : AppCompatActivity(), SkyViewOwner {
    /**
     * Stays null when StarGLSurfaceView construction throws, and is reset to null in onDestroy.
     * Every lifecycle use goes through ?., so the activity keeps running without a sky view.
     */
    @JvmField var universeView: StarGLSurfaceView? = null
    /**
     * Null when the device has no magnetometer, or has neither a gyroscope nor an accelerometer.
     * That null is passed to the GL view unchanged.
     */
    var orientationProvider: OrientationProvider? = null
    @JvmField var topButton: ImageView? = null
    @JvmField var bottomButton: ImageView? = null
    var rootLayout: RelativeLayout? = null
    @JvmField var adManager: AdBannerHost? = null
    @JvmField var purchaseManager: SkyObject? = null
    lateinit var locationManagerWrapper: LocationWrapper

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity reaches STARTED, as the Activity Result API requires.
     */
    @JvmField val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PermissionCallback(this, 7))

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)

        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val hasGyro = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).isNotEmpty()
        val hasMag = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).isNotEmpty()
        val hasAccel = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).isNotEmpty()

        // Gyroscope plus magnetometer is preferred over accelerometer plus magnetometer. A device
        // with only an accelerometer gets no provider.
        if (hasGyro && hasMag) {
            orientationProvider = GyroOrientationProvider(sensorManager, LocationConsumer(4))
        } else if (hasAccel && hasMag) {
            orientationProvider = AccelOrientationProvider(sensorManager, LocationConsumer(4))
        }

        rootLayout = RelativeLayout(this).apply {
            id = 2131230841
            setBackgroundColor(Color.BLACK)
        }
        setContentView(rootLayout)

        // 50 dp converted to whole pixels, so at density 2.0 this is 100 px. The margins of 50 set
        // below are raw pixels, not dp.
        val buttonSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            50f,
            resources.displayMetrics
        ).toInt()

        topButton = ImageView(this).apply {
            setImageResource(R.drawable.reset_view)
            id = 2131230837
            layoutParams = RelativeLayout.LayoutParams(buttonSize, buttonSize).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_START)
                topMargin = 50
                marginStart = 50
            }
            setOnClickListener(ToolbarClickListener(this@MainActivity, 0))
        }
        rootLayout?.addView(topButton)
        // Both buttons are added before the GL view and start invisible.
        topButton?.visibility = View.INVISIBLE

        bottomButton = ImageView(this).apply {
            setImageResource(R.drawable.settings_button)
            id = R.id.star_atlas_btn
            layoutParams = RelativeLayout.LayoutParams(buttonSize, buttonSize).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.ALIGN_PARENT_START)
                bottomMargin = 50
                marginStart = 50
            }
            setOnClickListener(ToolbarClickListener(this@MainActivity, 1))
        }
        rootLayout?.addView(bottomButton)
        bottomButton?.visibility = View.INVISIBLE

        // Inside apply, this is the provider, so each sensor it lists is registered with the
        // provider's own sensorManager and the provider as listener, at game rate.
        orientationProvider?.apply {
            for (sensor in sensors) {
                this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
            }
        }

        val preferences = getSharedPreferences("SettingsFile", Context.MODE_PRIVATE)

        val didShowRate = preferences.getBoolean("DidShowRateLink", false)
        if (!didShowRate) {
            val editor = preferences.edit()
            // The count defaults to 1. First launch reads 1 and stores 2, second launch reads 2
            // and stores 3. The third launch reads 3, which passes > 2, so it sets DidShowRateLink
            // and posts RateRunnable 2000 ms later. After that this block is skipped on every
            // launch.
            val launchCount = preferences.getInt("TimesLaunched", 1)
            if (launchCount > 2) {
                editor.putBoolean("DidShowRateLink", true)
                editor.apply()
                Handler(Looper.getMainLooper()).postDelayed(RateRunnable(this, 7), 2000)
            } else {
                editor.putInt("TimesLaunched", launchCount + 1)
                editor.apply()
            }
        }

        val metrics = DisplayMetrics()

        // On API 30 and above, system bar insets are subtracted from the window bounds. For
        // example, 1080x2400 bounds with a 63 px top inset and a 126 px bottom inset give
        // 1080x2211. Older versions take the deprecated display metrics instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            metrics.widthPixels = windowMetrics.bounds.width() - insets.left - insets.right
            metrics.heightPixels = windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(metrics)
        }

        // If construction throws, the error is logged, a dialog explains that OpenGL ES 2.0 is
        // needed, and universe becomes null. Nothing is then added to the layout.
        val universe = try {
            StarGLSurfaceView(this).apply {
                id = 2131230912
            }
        } catch (e: Exception) {
            Log.e("initializeUniverse", "Failed to initialize GLSurfaceView", e)
            AlertDialog.Builder(this)
                .setTitle("Initialization Error")
                .setMessage("Failed to initialize the graphical view. Please verify that your device supports OpenGL ES 2.0 and try restarting the app.")
                .setPositiveButton("OK", DialogDismissListener(1))
                .show()
            null
        }

        if (universe != null) {
            // The GL view receives this activity as its HUD owner, the measured metrics and the
            // provider, which may be null.
            universe.setHUDInterface(this@MainActivity)
            universe.setDisplayMetrics(metrics)
            universe.setOrientationProvider(orientationProvider)
            
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            rootLayout?.addView(universe, params)
            
            // The buttons were added first and would sit under the full-screen GL view, so they
            // are raised above it.
            topButton?.bringToFront()
            bottomButton?.bringToFront()
            universeView = universe
        }

        // Created before the permission branch because onRequestPermissionsResult and onDestroy
        // read this lateinit field.
        locationManagerWrapper = LocationWrapper(this, LocationConsumer(5))

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManagerWrapper.requestLocation()
        } else {
            // Whether the location permission request should be explained first
            val sdkInt = Build.VERSION.SDK_INT
            // On API 23 and above, each when branch makes the same framework call asking whether a
            // rationale is due. Below API 23 the answer is false.
            val showRationale = if (sdkInt >= Build.VERSION_CODES.TIRAMISU ||
                !TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                when {
                    sdkInt >= Build.VERSION_CODES.S_V2 -> ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    sdkInt == Build.VERSION_CODES.S -> ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    sdkInt >= Build.VERSION_CODES.M -> ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    else -> false
                }
            } else {
                false
            }
            // The rationale dialog's OK button hands the wrapper to DialogActionListener.
            // Otherwise the permission is requested directly with code 99, which
            // onRequestPermissionsResult checks.
            if (showRationale) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.location_title)
                builder.setMessage(R.string.location_rationale)
                builder.setPositiveButton(R.string.ok, DialogActionListener(locationManagerWrapper, 0))
                builder.create().show()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 99)
            }
        }

        // Read once here, so the banner host and purchase object exist only if ads were not
        // removed at creation. The banner host gets universeView, which may be null.
        if (!preferences.getBoolean("ads_removed", false)) {
            rootLayout?.let { layout ->
                adManager = AdBannerHost(this, layout, universeView)
                purchaseManager = SkyObject(this, GlyphMetrics(preferences, 3, this))
            }
        }
    }

    override fun onDestroy() {
        // LocationWrapper is passed as the listener, so any updates it registered stop here.
        adManager?.banner?.destroy()
        // Live location updates, if any were asked for, end with the activity.
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationManagerWrapper)
        universeView = null
        super.onDestroy()
    }

    override fun onPause() {
        // Pausing the GL view here, and again in onStop, matches the onResume call that restarts
        // it.
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        universeView?.onPause()
        super.onPause()
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val wrapper = locationManagerWrapper
        val activity = wrapper.activity
        // Code 99 with a granted first result re-checks the permission against the wrapper's
        // activity before requesting a location. An empty result array, such as a cancelled
        // request, does nothing. A denied first result for any code shows a dialog whose ask-again
        // button passes the same request code to PermissionRequestListener.
        if (requestCode == 99 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                wrapper.requestLocation()
            }
        } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.location_title)
            builder.setMessage(R.string.location_denied)
            builder.setNegativeButton(R.string.not_now, DialogDismissListener(0))
            builder.setPositiveButton(R.string.ask_again, PermissionRequestListener(wrapper, requestCode))
            builder.create().show()
        }
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // On API 30 and above, the window draws behind system bars and the status bar is hidden
        // through the insets controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val insetsController = window.insetsController
            insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            // Hides the status bar as the API 30 branch does.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        universeView?.onResume()
        // Ad audio is muted on every resume.
        MobileAds.setAppMuted(true)

        val prefs = getSharedPreferences("SettingsFile", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // Defaults to 0, so the first resume after install passes the 24-hour test whenever ads
        // are not removed. The timestamp is written whatever checkPurchases does, so the next
        // check waits a full day.
        val lastCheck = prefs.getLong("last_purchase_check", 0)
        
        // Check once every 24 hours
        if (!prefs.getBoolean("ads_removed", false) && (now - lastCheck > 86400000)) {
            purchaseManager?.checkPurchases()
            prefs.edit {
                putLong("last_purchase_check", now)
            }
        }
    }

    override fun onStop() {
        // Mirrors onPause, so the screen may sleep and the GL view is paused once the activity is
        // no longer visible.
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        universeView?.onPause()
        super.onStop()
    }
}
