/*
 * A TextView that reveals a string one character at a time on the main looper, waiting delay
 * milliseconds before each one. It can play a click per character and reports start, each
 * character and the end to an optional listener.
 */
package com.github.shadowsocks.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SoundEffectConstants
import android.widget.TextView

class TypeWriterView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stays 0 unless set, so characters are posted back to back.
     */
    private var delay = 0L
    private var withMusic = false
    private var listener: TypeWriterListener? = null

    fun setDelay(delay: Int) {
        this.delay = delay.toLong()
    }

    fun setWithMusic(withMusic: Boolean) {
        this.withMusic = withMusic
    }

    fun setTypeWriterListener(listener: TypeWriterListener) {
        this.listener = listener
    }

    /**
     * text must be non-empty, since the first run takes substring(0, 1).
     */
    fun animateText(text: String) {
        setText("")
        listener?.onTypingStart(text)
        handler.postDelayed(object : Runnable {
            var length = 0

            override fun run() {
                // For "Hi": the first run shows "H" with length 1, and the second shows "Hi" with
                // length 2.
                setText(text.substring(0, ++length))
                if (withMusic) playSoundEffect(SoundEffectConstants.CLICK)
                listener?.onCharacterTyped(text, length)
                // Reposts itself until length reaches text.length; for "Hi" the second run calls
                // onTypingEnd instead.
                if (length < text.length) handler.postDelayed(this, delay) else listener?.onTypingEnd(text)
            }
        }, delay)
    }
}
