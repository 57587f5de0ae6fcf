package com.syvobex.kinderparents

import com.syvobex.kinderparents.activity.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val backend = TestBackend()

    @Test
    fun signInOpensMain() {
        val main: MainActivity = TestBackend.signIn()
        TestBackend.waitUntil { main.supportFragmentManager.fragments.isNotEmpty() }
        assertNotNull(main)
    }
}
