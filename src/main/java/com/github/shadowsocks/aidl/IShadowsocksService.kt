package com.github.shadowsocks.aidl

interface IShadowsocksService {
    /** The index of the service's BaseService.State. */
    val state: Int
}
