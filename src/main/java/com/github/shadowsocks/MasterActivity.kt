/*
 * An empty AppCompatActivity, started as the main screen after the splash.
 */
package com.github.shadowsocks

import androidx.appcompat.app.AppCompatActivity

class MasterActivity : AppCompatActivity()
