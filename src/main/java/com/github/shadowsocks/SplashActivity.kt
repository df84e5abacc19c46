/*
 * Runs the splash screen: it types an intro line, and only when the typing finishes does it bind
 * to the background service through the connection. If that service reports Connected, ads are set
 * up from settings already in DataStore and the main screen opens at once. Otherwise a coroutine
 * on the IO dispatcher fetches the server list, then the config and the current IP, and stores
 * profiles and ad and URL settings before opening the main screen. Network failures show a retry
 * button that reruns the whole fetch. isTypingEnd and getConfigJob tie this flow to onDestroy.
 */
package com.github.shadowsocks

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.network.ApiClient
import com.github.shadowsocks.network.model.CurrentNetwork
import com.github.shadowsocks.network.model.ServerProfile
import com.github.shadowsocks.network.response.ConfigResponse
import com.github.shadowsocks.network.response.GenericResponse
import com.github.shadowsocks.network.response.ServerProfileResponse
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.utils.AdsManager
import com.github.shadowsocks.utils.AppOpenManager
import com.github.shadowsocks.utils.EventConstants
import com.github.shadowsocks.widget.TypeWriterListener
import com.github.shadowsocks.widget.TypeWriterView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.iid.FirebaseInstanceId
import com.metikapps.netplusvpn.R
import java.io.IOException
import java.net.ConnectException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Implements the connection callback so the bound service can hand over its interface and report
 * state changes to this activity.
 */
class SplashActivity : AppCompatActivity(), ShadowsocksConnection.Callback {
    private val connection = ShadowsocksConnection()
    private var service: IShadowsocksService? = null
    /**
     * Last known service state, set either from the ordinal read at binding time or from later
     * stateChanged calls.
     */
    var state: BaseService.State? = null
    private lateinit var loadingText: TypeWriterView
    /**
     * Becomes true only in onTypingEnd, the single place where connect is called, so onDestroy
     * disconnects only a connection that was actually started.
     */
    private var isTypingEnd = false
    internal lateinit var retryButton: Button
    internal lateinit var loadingProgress: ProgressBar
    /**
     * Holds the most recent fetch job; each retry replaces it, so onDestroy cancels only the
     * latest one.
     */
    private var getConfigJob: Job? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Does nothing unless isAdsEnabled is true, and reads admobAppId from DataStore, so in the
     * fetch path it must run after the config values are stored. The test device list and the
     * child-directed tag apply to the ad requests made after it.
     */
    private fun initAdmob() {
        if (DataStore.isAdsEnabled) {
            MobileAds.initialize(this, DataStore.admobAppId)
            MobileAds.setRequestConfiguration(RequestConfiguration.Builder()
                .setTestDeviceIds(listOf("D423FC0319D6714D50FEC12A400DEA33","8BF521F8FDF60D1E3D8F58B7C55D8F6E"))
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        loadingText = findViewById(R.id.splash_into_text)
        loadingProgress = findViewById(R.id.splash_loading)
        retryButton = findViewById(R.id.retry_button)

        loadingText.setDelay(35)
        loadingText.setWithMusic(false)

        // Only onTypingEnd acts, so binding, and with it any fetching or navigation, is held back
        // until the whole intro text has been typed.
        loadingText.setTypeWriterListener(object: TypeWriterListener {
            override fun onTypingEnd(text: String?) {
                isTypingEnd = true
                connection.connect(this@SplashActivity, this@SplashActivity)
            }

            override fun onCharacterTyped(text: String?, length: Int) {
                return
            }

            override fun onTypingStart(text: String?) {
                return
            }
        })
        loadingText.animateText("Fast, Unlimited, Secure")

        // Hides the button, shows progress and restarts the fetch from the server list step,
        // reusing the service binding made earlier.
        retryButton.setOnClickListener { view ->
            view.visibility = View.INVISIBLE
            loadingProgress.visibility = View.VISIBLE
            getConfigAndServerList()
        }
    }

    /**
     * Calls are made in a fixed order: the server list first, then the config and the IP lookup
     * only if the list response succeeded. A failed list or config status shows retry instead of
     * navigating. A list response with a null body still moves on to the config.
     */
    private fun getConfigAndServerList() {
        loadingProgress.visibility = View.VISIBLE

        getConfigJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val serverListResponse = getServerList()
                val serverListParams = ParametersBuilder().apply {
                    param(
                        "user_id",
                        FirebaseInstanceId.getInstance().id
                    )
                }
                // This success event is logged whenever the call returns without throwing, even
                // when the HTTP status is an error.
                firebaseAnalytics.logEvent(
                    EventConstants.GET_SERVER_LIST_SUCCESS,
                    serverListParams.bundle
                )
                if (serverListResponse.isSuccessful) {
                    if (serverListResponse.body() != null) {
                        // A missing data or serverList inside the body skips saving and leaves
                        // stored profiles unchanged.
                        serverListResponse.body()?.data?.serverList?.let {
                            saveServerListInDatabase(it)
                        }
                    }
                    val configResponse = getConfig()
                    val configParams = ParametersBuilder().apply {
                        param(
                            "user_id",
                            FirebaseInstanceId.getInstance().id
                        )
                    }
                    firebaseAnalytics.logEvent(
                        EventConstants.GET_CONFIG_SUCCESS,
                        configParams.bundle
                    )

                    // fetch current ip and country code; ads are turned off for IR
                    val currentIpResponse = getCurrentIp()

                    // If the body's data or config is null, the settings block is skipped but the
                    // main screen still opens.
                    if (configResponse.isSuccessful && configResponse.body() != null) {
                        configResponse.body()?.data?.config?.let {
                            DataStore.isConnectInterstitialEnabled =
                                it.isConnectInterstitialEnabled
                            DataStore.isDisconnectInterstitialEnabled =
                                it.isDisconnectInterstitialEnabled
                            DataStore.isBannerEnabled = it.isBannerEnabled
                            DataStore.isNativeEnabled = it.isNativeEnabled
                            DataStore.isAppopenEnabled = it.isAppopenEnabled
                            DataStore.admobAppId = it.admobAppId
                            // A failed IP lookup turns ads off. A successful one from any country
                            // other than IR uses the server flag and then initializes ads. For
                            // example, countryCode "DE" with isAdsEnabled true stores true, and
                            // initAdmob sees it right away.
                            if (currentIpResponse.isSuccessful) {
                                val currentIpResponseBody = currentIpResponse.body()
                                if (currentIpResponseBody?.countryCode == "IR") {
                                    DataStore.isAdsEnabled = false
                                } else {
                                    DataStore.isAdsEnabled = it.isAdsEnabled
                                    initAdmob()
                                }
                            } else {
                                DataStore.isAdsEnabled = false
                            }

                            // Empty unit IDs and URLs leave previously stored values in place, so
                            // a partial config does not wipe earlier settings.
                            if (it.admobBannerUnitId.isNotEmpty()) {
                                DataStore.admobBannerUnitId = it.admobBannerUnitId
                            }
                            if (it.admobNativeUnitId.isNotEmpty()) {
                                DataStore.admobNativeUnitId = it.admobNativeUnitId
                            }
                            if (it.admobConnectInterstitialUnitId.isNotEmpty()) {
                                DataStore.admobConnectInterstitialUnitId =
                                    it.admobConnectInterstitialUnitId
                            }
                            if (it.admobDisconnectInterstitialUnitId.isNotEmpty()) {
                                DataStore.admobDisconnectInterstitialUnitId =
                                    it.admobDisconnectInterstitialUnitId
                            }
                            if (it.admobAppOpenUnitId.isNotEmpty()) {
                                DataStore.admobAppOpenUnitId = it.admobAppOpenUnitId
                            }
                            if (it.aboutUrl.isNotEmpty()) {
                                DataStore.aboutUrl = it.aboutUrl
                            }
                            if (it.privacyUrl.isNotEmpty()) {
                                DataStore.privacyUrl = it.privacyUrl
                            }
                            // AdsManager reads unit IDs from DataStore, so this must come after
                            // the writes above.
                            AdsManager.getInstance(this@SplashActivity).setUnitIdFromDatastore()

                            // The app-open manager is created on the main dispatcher, after its
                            // unit ID has been stored.
                            withContext(Dispatchers.Main) {
                                App.appOpenManager = AppOpenManager(applicationContext as App)
                            }
                        }
                        // The splash activity is not finished here; it only starts the next
                        // screen.
                        withContext(Dispatchers.Main) {
                            showMainActivity()
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            loadingProgress.visibility = View.INVISIBLE
                            retryButton.visibility = View.VISIBLE
                        }
                    }
                } else {
                    withContext(Dispatchers.Main){
                        loadingProgress.visibility = View.INVISIBLE
                        retryButton.visibility = View.VISIBLE
                    }
                }
            } catch (throwable: Exception) {
                // Logs the message and the string form of the failure. Only IO-type failures turn
                // into a retry button; any other exception is rethrown out of the coroutine.
                val errorParams = ParametersBuilder().apply {
                    param(
                        "user_id",
                        FirebaseInstanceId.getInstance().id
                    )
                    param(
                        "error_message",
                        throwable.message.toString()
                    )
                    param(
                        "error",
                        throwable.toString()
                    )
                }
                firebaseAnalytics.logEvent(EventConstants.GET_SERVER_OR_CONFIG_ERROR, errorParams.bundle)
                when (throwable) {
                    is IOException, is ConnectException -> {
                        withContext(Dispatchers.Main) {
                            loadingProgress.visibility = View.INVISIBLE
                            retryButton.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        throw throwable
                    }
                }
            }
        }
    }

    /**
     * Returns the raw Retrofit response; its caller checks isSuccessful and reads the body.
     */
    private fun getServerList(): Response<GenericResponse<ServerProfileResponse>> {
        loadingProgress.visibility = View.VISIBLE
        return ApiClient.getInstance().getServerListSync()
    }

    private fun getConfig(): Response<GenericResponse<ConfigResponse>> {
        return ApiClient.getInstance().getConfig()
    }

    /**
     * Its result decides whether ads are enabled: a failed response disables them, and countryCode
     * drives the choice otherwise.
     */
    private fun getCurrentIp(): Response<CurrentNetwork> {
        return ApiClient.getInstance().getCurrentIpSync()
    }

    /**
     * Opens MasterActivity with a slide-from-right transition. It is shared by the
     * connected-service path and the fetch path.
     */
    internal fun showMainActivity() {
        val intent = Intent(this@SplashActivity, MasterActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    /**
     * Only records the state; later state changes trigger neither fetching nor navigation.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        this.state = state
    }

    /**
     * Turns the service's integer state into a State by ordinal. Connected skips the network fetch
     * and reuses stored settings; any other state, such as Stopped, runs the full fetch.
     */
    override fun onServiceConnected(service: IShadowsocksService) {
        this.service = service
        if (service != null) {
            this.state = BaseService.State.values()[service.state]
            state?.let {
                when (it) {
                    BaseService.State.Connected -> {
                        initAdmob()
                        AdsManager.getInstance(this).setUnitIdFromDatastore()
                        App.appOpenManager = AppOpenManager(applicationContext as App)
                        showMainActivity()
                    }
                    else -> {
                        getConfigAndServerList()
                    }
                }
            }
        }
    }

    /**
     * A null or empty list returns without touching stored profiles. Otherwise each server becomes
     * a Profile with id 0 and only the copied fields set.
     */
    private fun saveServerListInDatabase(serverList: List<ServerProfile>?) {
        if (!serverList.isNullOrEmpty()) {
            val profiles = serverList.map {
                Profile(
                    id = 0,
                    name = it.name,
                    host = it.host,
                    remotePort = it.remotePort,
                    password = it.password,
                    method = it.method,
                    flag = it.flag
                )
            }
            // Launched as a separate coroutine, so the fetch flow goes on to the config without
            // waiting for these database writes.
            CoroutineScope(Dispatchers.IO).launch {
                // replace the stored profiles with the received server list
                ProfileManager.clear()
                profiles.forEach { ProfileManager.createProfile(it) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Cancels the latest fetch job and unbinds only if connect was reached, before the base class
     * finishes destruction.
     */
    override fun onDestroy() {
        getConfigJob?.cancel()
        if (isTypingEnd) connection.disconnect(this)
        super.onDestroy()
    }
}
