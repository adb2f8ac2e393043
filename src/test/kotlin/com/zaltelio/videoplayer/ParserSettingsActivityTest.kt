/*
 * Compose tests of the parser settings screen under Robolectric: the default parser line, probing
 * lines against a local HTTP server, adding a data source and the back arrow. Probe results are
 * read from toasts, so the probe helper counts toasts before clicking and waits for a new one. One
 * test swaps the screen's content for ParserList with its own configs so that probes hit a JDK
 * HttpServer, which records each request as "method query header body" for exact comparison.
 */
package com.zaltelio.videoplayer

import androidx.activity.compose.setContent
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(AndroidJUnit4::class)
class ParserSettingsActivityTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<ParserSettingsActivity>()

    /**
     * Clicks the index-th button labelled "⚡测试", in on-screen order, and returns the text of the
     * toast it produces.
     */
    private fun probe(index: Int): String {
        // The count is taken first so the wait below reacts only to a new toast, not to one shown
        // earlier in the test.
        val before = ShadowToast.shownToastCount()
        composeRule.onAllNodesWithText("⚡测试")[index].performClick()
        // The result arrives asynchronously; waitUntil fails the test if no new toast appears
        // within 10 000 ms.
        composeRule.waitUntil(10_000) { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun parserTabListsTheDefaultLineAndProbesIt() {
        composeRule.onNodeWithText("默认").assertExists()
        composeRule.onNodeWithText("https://jx.jsonplayer.com/?url={url}").assertExists()
        composeRule.onNodeWithText("方式: GET").assertExists()
        // Only the prefix is checked, so the rest of the failure message is free to vary.
        assertTrue(probe(0).startsWith("🔴 线路探测失败"))
    }

    @Test
    fun probeSendsTheConfiguredRequestAndReportsTheStatus() {
        val seen = mutableListOf<String>()
        // Port 0 lets the system choose a free port, read back through server.address; a backlog
        // of 0 takes the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // The handler runs on server threads, so appends to the shared list are serialized.
            synchronized(seen) {
                // For the GET line this yields "GET url=<sample> get " with a trailing space,
                // because the body is empty.
                seen += "${exchange.requestMethod} ${exchange.requestURI.query} ${exchange.requestHeaders.getFirst("X-Probe")} $body"
            }
            // Path /ok answers 200 and any other path answers 500; -1 sends no response body.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/ok") 200 else 500, -1)
            exchange.close()
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val configs = listOf(
            ParserConfig("p-1", "GET 线", "$base/ok?url={url}", "GET", "{\"X-Probe\": \"get\"}", "{}", true),
            ParserConfig("p-2", "JSON 线", "$base/fail?url={url}", "JSON", "{\"X-Probe\": \"json\"}", "{\"url\": \"{url}\"}", false)
        )
        // setContent must run on the UI thread; it replaces the activity's screen so that only
        // these two configs are listed.
        composeRule.runOnUiThread {
            composeRule.activity.setContent { ParserList(configs, rememberCoroutineScope(), LocalContext.current) }
        }
        // The finally block stops the server even when an assertion fails.
        try {
            val sample = "https://v.qq.com/x/cover/mzc002008p59qly.html"
            // The handler records the request before responding and the toast carries the status
            // code, so seen.last() already holds this probe's request.
            assertEquals("🟢 解析通道测试成功！信道畅通，状态码: 200", probe(0))
            assertEquals("GET url=$sample get ", seen.last())
            assertTrue(probe(1).startsWith("⚠️ 状态码异常: 500"))
            assertEquals("POST url=$sample json {\"url\": \"$sample\"}", seen.last())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun addedDataSourceShowsInTheSourcesTab() {
        // Fields are found by their placeholder text, so renaming those labels breaks this test.
        composeRule.onNodeWithText("新增配置").performClick()
        composeRule.onNodeWithText("配置名称 (如: 极速解析线)").performTextInput("备用源")
        composeRule.onNodeWithText("接口地址 URL (必填, 使用 {url} 占位)").performTextInput("https://backup.example/api")
        composeRule.onNodeWithText("添加并保存数据源").performClick()
        assertEquals("已添加数据源", ShadowToast.getTextOfLatestToast())
        composeRule.onNodeWithText("源接口").performClick()
        // The sources tab must keep the preset source and append the new one.
        composeRule.onNodeWithText("主控源 API").assertExists()
        composeRule.onNodeWithText("https://media-source.example/videos").assertExists()
        composeRule.onNodeWithText("备用源").assertExists()
        composeRule.onNodeWithText("https://backup.example/api").assertExists()
    }

    @Test
    fun backArrowFinishes() {
        composeRule.onNodeWithText("⬅").performClick()
        assertTrue(composeRule.activity.isFinishing)
    }
}
