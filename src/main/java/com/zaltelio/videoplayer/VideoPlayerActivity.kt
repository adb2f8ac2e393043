package com.zaltelio.videoplayer

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class VideoPlayerActivity : ComponentActivity() {
    /**
     * Nullable, so teardown in onDestroy is skipped when no WebView is held.
     */
    private var activeWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every extra falls back to a default, so the screen never receives null. A missing URL or
        // stream URL arrives as an empty string.
        val title = intent.getStringExtra("VIDEO_TITLE") ?: "高清热播视频"
        val url = intent.getStringExtra("VIDEO_URL") ?: ""
        val streamUrl = intent.getStringExtra("STREAM_URL") ?: ""
        val platform = intent.getStringExtra("PLATFORM") ?: "未知平台"
        val category = intent.getStringExtra("CATEGORY") ?: "大片"
        val description = intent.getStringExtra("DESCRIPTION") ?: "聚合直连投屏转换播放"

        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = Color(0xFF6366F1),
                    background = Color(0xFF090D16),
                    surface = Color(0xFF151B26)
                )
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The close callback calls finish(), which leads to the WebView teardown in
                    // onDestroy.
                    VideoPlayerScreen(
                        title,
                        url,
                        streamUrl,
                        platform,
                        category,
                        description,
                        { finish() }
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        activeWebView?.let {
            // Loading a blank page first replaces the current page, halting any media or scripts
            // still running, before the WebView is destroyed.
            it.loadUrl("about:blank")
            it.destroy()
        }
        super.onDestroy()
    }
}
