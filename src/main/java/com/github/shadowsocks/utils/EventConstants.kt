/*
 * Analytics event names; tests find logged events by these names followed by a space.
 */
package com.github.shadowsocks.utils

object EventConstants {
    const val GET_SERVER_LIST_SUCCESS = "get_server_list_success"
    const val GET_CONFIG_SUCCESS = "get_config_success"
    const val GET_SERVER_OR_CONFIG_ERROR = "get_server_or_config_error"
}
