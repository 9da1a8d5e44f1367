package com.torterex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetDatabase()

    @Test
    fun firstLaunchSeedsTheDatabaseAndTheHomePageListsThePplRoutines() {
        rule.waitForText("Legs")
        rule.onNodeWithText("Push").assertExists()
        rule.onNodeWithText("Pull").assertExists()
    }
}
