/*
 * Robolectric-hosted Compose tests of the start screen: each catalogue entry must render its
 * title, a "platform · category" line, a star rating and its tag, and taps must open the right
 * screens. The rule launches MainActivity before every test. No activity is really started; each
 * click's intent is read back from the Robolectric shadow's queue of recorded starts and checked
 * for its target class and string extras.
 */
package com.zaltelio.videoplayer

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * Builds and starts MainActivity before each test and exposes both its Compose tree and the
     * activity instance.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun listShowsTheCatalogue() {
        for (video in videoCatalogue) {
            composeRule.onNodeWithText(video.title).assertExists()
            // Matching is on the exact text, so the " · " separator with its spaces is part of
            // what the list row must produce.
            composeRule.onNodeWithText("${video.platform} · ${video.category}").assertExists()
            composeRule.onNodeWithText("⭐ ${video.rating}").assertExists()
            composeRule.onNodeWithText(video.tag).assertExists()
        }
    }

    @Test
    fun tappingAVideoStartsThePlayerWithItsExtras() {
        // first throws if no entry has a stream URL, so the catalogue must hold at least one entry
        // with a stream and, for the second half, one without.
        val withStream = videoCatalogue.first { it.streamUrl != null }
        composeRule.onNodeWithText(withStream.title).performClick()
        // nextStartedActivity removes the recorded intent from the queue, so the later read on the
        // same activity returns the intent of the second click.
        val intent = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component?.className)
        assertEquals(withStream.title, intent.getStringExtra("VIDEO_TITLE"))
        assertEquals(withStream.url, intent.getStringExtra("VIDEO_URL"))
        assertEquals(withStream.streamUrl, intent.getStringExtra("STREAM_URL"))
        assertEquals(withStream.platform, intent.getStringExtra("PLATFORM"))
        assertEquals(withStream.category, intent.getStringExtra("CATEGORY"))
        assertEquals(withStream.description, intent.getStringExtra("DESCRIPTION"))

        val noStream = videoCatalogue.first { it.streamUrl == null }
        composeRule.onNodeWithText(noStream.title).performClick()
        val second = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(noStream.url, second.getStringExtra("VIDEO_URL"))
        // getStringExtra returns null for an absent extra, so the extra may be omitted or null
        // when the entry has no stream.
        assertNull(second.getStringExtra("STREAM_URL"))
    }

    @Test
    fun settingsButtonOpensTheParserSettings() {
        composeRule.onNodeWithText("⚙").performClick()
        val intent = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(ParserSettingsActivity::class.java.name, intent.component?.className)
    }
}
