/*
 * Callbacks from TypeWriterView: start, each character typed with its count, and end.
 */
package com.github.shadowsocks.widget

interface TypeWriterListener {
    fun onTypingStart(text: String?)
    fun onCharacterTyped(text: String?, length: Int)
    fun onTypingEnd(text: String?)
}
