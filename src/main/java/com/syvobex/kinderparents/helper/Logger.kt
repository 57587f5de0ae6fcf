/*
 * Sends messages to the Android log at debug, error, info or verbose level. Every message uses one
 * tag and gets a marker prefix. Each method splits a long message by logging the first 4000
 * characters and recursing on the rest.
 */
package com.syvobex.kinderparents.helper

import android.util.Log

class Logger {


    companion object {
        private var isDisabled = false

        // Messages longer than 4000 characters are logged in chunks.
        fun d(msg: String) {
            // For example, a 9000-character message is logged as chunks of 4000, 4000 and 1000,
            // and each chunk gets its own prefix.
            if (msg.length > 4000) {
                Log.d("KinderLinkParent", "====== " + msg.substring(0, 4000))
                // Each recursive call handles 4000 fewer characters, so the recursion ends once
                // 4000 or fewer remain.
                d(msg.substring(4000))
                return
            }
            Log.d("KinderLinkParent", "====== $msg")
        }

        fun e(msg: String) {
            if (msg.length > 4000) {
                Log.e("KinderLinkParent", "====== " + msg.substring(0, 4000))
                e(msg.substring(4000))
                return
            }
            Log.e("KinderLinkParent", "====== $msg")
        }

        fun i(msg: String) {
            if (msg.length > 4000) {
                Log.i("KinderLinkParent", "====== " + msg.substring(0, 4000))
                i(msg.substring(4000))
                return
            }
            Log.i("KinderLinkParent", "====== $msg")
        }

        fun v(msg: String) {
            if (msg.length > 4000) {
                Log.v("KinderLinkParent", "====== " + msg.substring(0, 4000))
                v(msg.substring(4000))
                return
            }
            Log.v("KinderLinkParent", "====== $msg")
        }
    }
}
