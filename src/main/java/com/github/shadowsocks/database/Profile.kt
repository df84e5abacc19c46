/*
 * One profile table row; id is a var so that createProfile can fill it in.
 */
package com.github.shadowsocks.database

data class Profile(
    var id: Long,
    val name: String,
    val host: String,
    val remotePort: Int,
    val password: String,
    val method: String,
    val flag: String,
)
