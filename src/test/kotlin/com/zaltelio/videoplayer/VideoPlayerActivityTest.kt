/*
 * Compose tests of the player screen, each launched through ActivityScenario with its own intent
 * extras instead of a rule-built activity. The launch helper fills the title, page URL, platform,
 * category and description, adding a stream URL only when one is given. A recursive search of the
 * view tree finds the WebView, whose Robolectric shadow reports the last loaded URL and whether it
 * was destroyed. The tests cover the shown text, the choice between stream and page URL, the cast
 * toggle and teardown on close.
 */
package com.zaltelio.videoplayer

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class VideoPlayerActivityTest {
    /**
     * An empty rule launches nothing; it still finds the Compose tree of the activity that each
     * test starts with launch.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private fun launch(streamUrl: String?): ActivityScenario<VideoPlayerActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VideoPlayerActivity::class.java)
            .putExtra("VIDEO_TITLE", "测试影片")
            .putExtra("VIDEO_URL", "https://page.example/v1")
            .putExtra("PLATFORM", "测试平台")
            .putExtra("CATEGORY", "纪录片")
            .putExtra("DESCRIPTION", "一段简介")
        // Leaving the extra out when null mirrors what the start screen sends for entries without
        // a stream.
        if (streamUrl != null) intent.putExtra("STREAM_URL", streamUrl)
        return ActivityScenario.launch<VideoPlayerActivity>(intent)
    }

    /**
     * Depth-first in child order; returns the first WebView found, or null if the tree has none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun webViewOf(scenario: ActivityScenario<VideoPlayerActivity>): WebView {
        var webView: WebView? = null
        // onActivity runs the block on the main thread before returning, so webView is set here;
        // !! throws if no WebView exists.
        scenario.onActivity { webView = findWebView(it.window.decorView) }
        return webView!!
    }

    @Test
    fun playerShowsTheVideoAndPlaysItsStream() {
        val scenario = launch("https://cdn.example/live.m3u8")
        composeRule.onNodeWithText("测试影片").assertExists()
        composeRule.onNodeWithText("测试平台 · 纪录片").assertExists()
        composeRule.onNodeWithText("一段简介").assertExists()
        assertEquals("https://cdn.example/live.m3u8", shadowOf(webViewOf(scenario)).lastLoadedUrl)
    }

    @Test
    fun playerFallsBackToThePageUrlWithoutAStream() {
        val scenario = launch(null)
        // Waiting for idle lets composition create the WebView before the view tree is searched.
        composeRule.waitForIdle()
        assertEquals("https://page.example/v1", shadowOf(webViewOf(scenario)).lastLoadedUrl)
    }

    @Test
    fun castButtonTogglesTheStatus() {
        launch(null)
        // The cast button's label flips with the state, so each click targets the label of the
        // current state.
        composeRule.onNodeWithText("投屏状态: 未连接").assertExists()
        composeRule.onNodeWithText("开始投屏").performClick()
        composeRule.onNodeWithText("投屏状态: 已连接").assertExists()
        composeRule.onNodeWithText("正在电视投屏").performClick()
        composeRule.onNodeWithText("投屏状态: 未连接").assertExists()
    }

    @Test
    fun closingFinishesAndTearsDownTheWebView() {
        val scenario = launch("https://cdn.example/live.m3u8")
        // Captured before closing so the same instance can still be checked after the activity is
        // destroyed.
        val webView = webViewOf(scenario)
        composeRule.onNodeWithText("✕").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
        // Finishing alone does not run the destroy callbacks here; moving to DESTROYED drives them
        // before the WebView is checked.
        scenario.moveToState(Lifecycle.State.DESTROYED)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
