/*
 * Shared Robolectric helpers that launch the app as a launcher would and drive the main looper,
 * plus a runnable example that prints what the splash shows. launchSplash hands BaseService's
 * binder to bindService, builds whichever activity the launch intent names, and then waits until
 * that activity starts a next screen or shows retry.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.github.shadowsocks.bg.BaseService
import com.metikapps.netplusvpn.R
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Holds the last launched activity so tests can destroy it.
 */
lateinit var splashController: ActivityController<out Activity>

/** The host's part: BaseService's binder, then the launcher activity until the splash is done. */
fun launchSplash(state: BaseService.State = BaseService.State.Stopped): SplashActivity {
    val app = RuntimeEnvironment.getApplication()
    // The state is set before the binder is handed out, and the binder reads it live on each call.
    val service = Robolectric.setupService(BaseService::class.java).also { it.state = state }
    // Robolectric returns this binder to any bindService call for BaseService, so
    // ShadowsocksConnection receives it.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BaseService::class.java), service.onBind(null))
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    splashController = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    // setup runs create, start and resume; the cast fails if the launcher activity is not
    // SplashActivity.
    val splash = splashController.setup().get() as SplashActivity
    // Advances the paused main looper's clock by 2 seconds, so delayed posts such as the typing
    // run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    // The result is ignored; callers check the outcome themselves.
    awaitUntil { splash.nextScreen() != null || splash.retryShown() }
    return splash
}

/** Runs the main looper until [done], ten seconds at most. */
fun awaitUntil(done: () -> Boolean): Boolean {
    // A wall-clock deadline; the sleeps let background threads such as network calls progress
    // between looper runs.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // Checked once more, so a condition that turns true at the deadline still counts.
    return done()
}

/**
 * Peeks without consuming, so it can be called repeatedly; null until an activity is started.
 */
fun SplashActivity.nextScreen(): String? = shadowOf(this).peekNextStartedActivity()?.component?.className

fun SplashActivity.typedText() = findViewById<TextView>(R.id.splash_into_text).text.toString()

fun SplashActivity.retryShown() = retryButton.visibility == View.VISIBLE

/** The start, against the API at the api_url setting; not a test. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val splash = launchSplash()
        println("typed: ${splash.typedText()}")
        println("retry button shown: ${splash.retryShown()}")
        println("next screen: ${splash.nextScreen()}")
    }
}
