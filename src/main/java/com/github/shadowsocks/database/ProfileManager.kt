/*
 * Stores Profile rows in the profile table of profile.db through a helper that is created lazily
 * and tied to App.app. Each database access goes through one synchronized getter. App.app must be
 * set before any call.
 */
package com.github.shadowsocks.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.github.shadowsocks.App

object ProfileManager {
    private class Helper(val context: Context) : SQLiteOpenHelper(context, "profile.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE profile (id INTEGER PRIMARY KEY " +
                "AUTOINCREMENT, name TEXT, host TEXT, remotePort INTEGER, password TEXT, method TEXT, flag TEXT)")

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private var helper: Helper? = null
    private val db: SQLiteDatabase
        /**
         * Reuses the helper only while its context is the current App.app. If App.app is a
         * different Application, such as a fresh one in a new test, the old helper is closed and a
         * new one opens the database.
         */
        @Synchronized get() = (helper?.takeIf { it.context === App.app } ?: Helper(App.app).also { helper?.close(); helper = it })
            .writableDatabase

    /**
     * Deletes every row and returns how many were removed.
     */
    fun clear() = db.delete("profile", null, null)

    fun createProfile(profile: Profile): Profile {
        // id is not written, so SQLite assigns the key. insertOrThrow returns that row id, or
        // throws SQLException on failure; the same Profile object is updated and returned.
        profile.id = db.insertOrThrow("profile", null, ContentValues().apply {
            put("name", profile.name)
            put("host", profile.host)
            put("remotePort", profile.remotePort)
            put("password", profile.password)
            put("method", profile.method)
            put("flag", profile.flag)
        })
        return profile
    }
}
