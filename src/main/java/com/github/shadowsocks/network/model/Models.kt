/*
 * Gson targets for a server entry and for the ip endpoint's body; countryCode is null when absent.
 */
package com.github.shadowsocks.network.model

data class ServerProfile(
    val name: String,
    val host: String,
    val remotePort: Int,
    val password: String,
    val method: String,
    val flag: String,
)

data class CurrentNetwork(val countryCode: String?)
