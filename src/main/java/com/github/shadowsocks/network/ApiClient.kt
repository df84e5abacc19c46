/*
 * A synchronous Retrofit client for three GET endpoints. It resolves them against the api_url
 * string resource and parses bodies with Gson. Each call method runs execute() on the calling
 * thread and returns the Retrofit Response; an HTTP error status still returns a Response, while
 * network failure throws IOException.
 */
package com.github.shadowsocks.network

import com.github.shadowsocks.App
import com.github.shadowsocks.network.model.CurrentNetwork
import com.github.shadowsocks.network.response.ConfigResponse
import com.github.shadowsocks.network.response.GenericResponse
import com.github.shadowsocks.network.response.ServerProfileResponse
import com.metikapps.netplusvpn.R
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

class ApiClient private constructor(baseUrl: String) {
    interface Api {
        @GET("servers")
        fun getServerList(): Call<GenericResponse<ServerProfileResponse>>

        @GET("config")
        fun getConfig(): Call<GenericResponse<ConfigResponse>>

        @GET("ip")
        fun getCurrentIp(): Call<CurrentNetwork>
    }

    /**
     * Relative paths such as servers resolve against baseUrl. Retrofit rejects a baseUrl that does
     * not end in a slash.
     */
    private val api = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
        .build().create(Api::class.java)

    fun getServerListSync() = api.getServerList().execute()

    fun getConfig() = api.getConfig().execute()

    fun getCurrentIpSync() = api.getCurrentIp().execute()

    companion object {
        private var instance: ApiClient? = null

        // Builds the one instance under a lock, so api_url is read once per process.
        @Synchronized
        fun getInstance() = instance ?: ApiClient(App.app.getString(R.string.api_url)).also { instance = it }
    }
}
