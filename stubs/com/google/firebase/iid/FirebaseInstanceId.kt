// Stand-in for Firebase Instance ID, which no registry here serves: a random id made once per process.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    val id: String = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}
