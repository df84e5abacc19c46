/*
 * Robolectric tests of the splash flow, each started through launchSplash. A MockWebServer on port
 * 8080 answers queued responses in order, which the tests enqueue as servers, config, ip. The
 * tests check the next screen, stored profiles, DataStore settings, MobileAds and
 * FirebaseAnalytics log lines, and the retry UI. Every test begins with one stored profile named
 * old; the server starts only on the first serve call and shuts down after each test.
 */
package com.github.shadowsocks

import android.database.sqlite.SQLiteDatabase
import android.view.View
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.utils.AdsManager
import com.github.shadowsocks.utils.EventConstants
import com.google.firebase.iid.FirebaseInstanceId
import com.metikapps.netplusvpn.R
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val server = MockWebServer()
    private var started = false
    /**
     * Read relative to the working directory. JUnit builds a new test instance per test, so each
     * test gets a fresh copy.
     */
    private val data = JSONObject(File("stubs/api_data.json").readText())
    private val app get() = RuntimeEnvironment.getApplication()

    private fun serve(vararg responses: MockResponse) {
        // A MockWebServer can start only once, hence the flag; tests that never call serve leave
        // it down, so requests fail to connect.
        if (!started) server.start(8080).also { started = true }
        // One queued response answers one request, first in, first out.
        responses.forEach(server::enqueue)
    }

    /**
     * body("serverList", list) gives {"data":{"serverList":[...]}}, the GenericResponse shape.
     */
    private fun body(key: String, value: Any) =
        MockResponse().setBody(JSONObject().put("data", JSONObject().put(key, value)).toString())

    private fun config(vararg changes: Pair<String, String>) =
        body("config", data.getJSONObject("config").apply { changes.forEach { put(it.first, it.second) } })

    private fun ip(countryCode: String) = MockResponse().setBody("""{"countryCode":"$countryCode"}""")

    /**
     * A bodiless response carrying only an HTTP status code.
     */
    private fun status(code: Int) = MockResponse().setResponseCode(code)

    private fun servers() = body("serverList", data["serverList"])

    /**
     * True if any MobileAds log line contains text, e.g. "initialize app-id-1".
     */
    private fun adsLogged(text: String) = ShadowLog.getLogsForTag("MobileAds").any { text in it.msg }

    /**
     * single throws unless exactly one line matches; the trailing space keeps one event name from
     * matching a longer one.
     */
    private fun event(name: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").single { it.msg.startsWith("$name ") }.msg

    /**
     * Matches the user_id param the events are expected to carry; the id is fixed for the process.
     */
    private val userId get() = "user_id=${FirebaseInstanceId.getInstance().id}"

    /**
     * Reads profile.db directly; ORDER BY id gives insertion order, and the sequence ends when
     * moveToNext returns false.
     */
    private fun profileNames() = SQLiteDatabase.openDatabase(app.getDatabasePath("profile.db").path, null, 0).use { db ->
        db.rawQuery("SELECT name FROM profile ORDER BY id", null).use { c -> generateSequence { c.takeIf { it.moveToNext() }?.getString(0) }.toList() }
    }

    @Before
    fun storeOldProfile() {
        // Clears the static left by earlier tests, so checks on appOpenManager see only this
        // launch.
        App.appOpenManager = null
        // id 0 is not inserted, so SQLite assigns the key.
        ProfileManager.createProfile(Profile(0, "old", "127.0.0.1", 1, "p", "m", "f"))
    }

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun launchTypesTextThenConnectsToService() {
        val splash = launchSplash()
        assertEquals("Fast, Unlimited, Secure", splash.typedText())
        assertEquals(BaseService.State.Stopped, splash.state)
        splash.retryButton.performClick()
        splashController.destroy()
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        // Waits the full ten seconds; the retry button must stay hidden after destroy.
        assertFalse(awaitUntil { splash.retryShown() })
    }

    @Test
    fun alreadyConnectedOpensMainScreenFromStoredSettings() {
        DataStore.isAdsEnabled = true
        DataStore.admobAppId = "stored-app"
        DataStore.admobBannerUnitId = "stored-banner"
        DataStore.admobAppOpenUnitId = "stored-open"
        serve()
        val splash = launchSplash(BaseService.State.Connected)
        assertEquals(MasterActivity::class.java.name, splash.nextScreen())
        // 0 shows that no servers, config or ip request was made.
        assertEquals(0, server.requestCount)
        assertTrue(adsLogged("initialize stored-app"))
        assertEquals("stored-banner", AdsManager.getInstance(app).bannerUnitId)
        assertEquals("stored-open", App.appOpenManager!!.adUnitId)
    }

    @Test
    fun serverListAndConfigAreStoredThenMainScreenOpens() {
        serve(servers(), config(), ip("US"))
        val splash = launchSplash()
        assertEquals(MasterActivity::class.java.name, splash.nextScreen())
        assertEquals(R.anim.enter_from_right, shadowOf(splash).pendingTransitionEnterAnimationResourceId)
        // Polled, because the profiles may be written after the next screen starts.
        assertTrue(awaitUntil { profileNames() == listOf("Frankfurt", "Toronto") })
        // The fixture config has ads on and native ads off.
        assertTrue(DataStore.isAdsEnabled && !DataStore.isNativeEnabled)
        assertTrue(adsLogged("initialize app-id-1"))
        assertEquals("connect-1", AdsManager.getInstance(app).connectInterstitialUnitId)
        assertEquals("app-open-1", App.appOpenManager!!.adUnitId)
    }

    @Test
    fun countryIrTurnsAdsOffAndEmptyUnitIdKeepsStored() {
        DataStore.admobBannerUnitId = "stored-banner"
        serve(servers(), config("admobBannerUnitId" to ""), ip("IR"))
        assertEquals(MasterActivity::class.java.name, launchSplash().nextScreen())
        assertFalse(DataStore.isAdsEnabled)
        assertFalse(adsLogged("initialize"))
        assertEquals("stored-banner native-1", "${DataStore.admobBannerUnitId} ${DataStore.admobNativeUnitId}")
    }

    @Test
    fun failedIpLookupTurnsAdsOffAndEmptyListKeepsProfiles() {
        DataStore.isAdsEnabled = true
        serve(body("serverList", JSONArray()), config(), status(404))
        assertEquals(MasterActivity::class.java.name, launchSplash().nextScreen())
        assertFalse(DataStore.isAdsEnabled)
        assertEquals(listOf("old"), profileNames())
    }

    @Test
    fun failuresShowRetryWhichRunsTheSequenceAgain() {
        val splash = launchSplash()
        assertTrue(splash.retryShown())
        assertEquals(View.INVISIBLE, splash.loadingProgress.visibility)
        val error = event(EventConstants.GET_SERVER_OR_CONFIG_ERROR)
        assertTrue(userId in error && "error_message=Failed to connect" in error)

        serve(status(500))
        splash.retryButton.performClick()
        // The click hides retry and shows progress before the request completes.
        assertFalse(splash.retryShown())
        assertEquals(View.VISIBLE, splash.loadingProgress.visibility)
        assertTrue(awaitUntil { splash.retryShown() })
        // The server starts only at this serve call, so 1 means only the failed servers request
        // was made after the 500.
        assertEquals(1, server.requestCount)

        // A full, successful sequence lets the second retry reach the main screen.
        serve(servers(), config(), ip("US"))
        splash.retryButton.performClick()
        assertTrue(awaitUntil { splash.nextScreen() != null })
    }

    @Test
    fun analyticsEventsCarryUserId() {
        serve(servers(), status(500), ip("US"))
        assertTrue(launchSplash().retryShown())
        assertTrue(userId in event(EventConstants.GET_SERVER_LIST_SUCCESS))
        assertTrue(userId in event(EventConstants.GET_CONFIG_SUCCESS))
    }
}
