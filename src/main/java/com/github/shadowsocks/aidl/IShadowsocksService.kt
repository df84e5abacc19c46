/*
 * Contract for BaseService's binder: exposes the service state as an Int ordinal.
 */
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    val state: Int
}
