/*
 * Shows a full-screen video player screen built from intent extras. onCreate reads the title,
 * URLs, platform, category and description, each with a fallback, then passes them to
 * VideoPlayerScreen inside a dark Material theme. The screen embeds a WebView that loads the
 * stream URL, or the page URL when the stream URL is empty, and keeps a reference in activeWebView
 * so onDestroy can blank and destroy it. CastPanel shows a cast toggle and the description. Its
 * status lives in a MutableState that VideoPlayerScreen remembers and passes down, and only
 * CastPanel writes to it.
 */
package com.zaltelio.videoplayer

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

class VideoPlayerActivity : ComponentActivity() {
    /**
     * Set by the WebView factory and read only in onDestroy. It stays null if the factory never
     * ran, and then onDestroy skips cleanup.
     */
    private var activeWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every extra falls back to a fixed string when missing, so the composables never receive
        // null. The two URL extras fall back to empty strings, and those decide which source the
        // WebView loads.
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
                    // onClose is finish(), so the close button ends the activity, which in turn
                    // leads to onDestroy.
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

    @Composable
    fun VideoPlayerScreen(
        title: String,
        url: String,
        streamUrl: String,
        platform: String,
        category: String,
        description: String,
        onClose: () -> Unit
    ) {
        // remember keeps the status across recompositions but not across activity recreation. The
        // not-connected string is also the value CastPanel compares against to decide every
        // connected or disconnected display.
        val castStatus = remember { mutableStateOf("未连接") }
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose) {
                    Text("✕", color = Color.White, fontSize = 20.sp)
                }
                Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            }
            // The page URL is played when the video has no direct stream.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // JavaScript is enabled for the loaded page. A plain WebViewClient keeps
                        // link navigation inside this WebView instead of handing it to another
                        // app.
                        settings.javaScriptEnabled = true
                        webViewClient = WebViewClient()
                        // A non-empty streamUrl wins. For example, if STREAM_URL is absent and
                        // VIDEO_URL is set, the page URL is loaded.
                        loadUrl(streamUrl.ifEmpty { url })
                        // The factory runs each time the AndroidView creates its view, so this
                        // holds the most recently created WebView.
                        activeWebView = this
                    }
                },
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
            )
            Text("$platform · $category", color = Color(0xFF10B981), fontSize = 12.sp,
                modifier = Modifier.padding(start = 16.dp, top = 12.dp))
            CastPanel(description, castStatus)
        }
    }

    override fun onDestroy() {
        // Loading about:blank first stops the page's media and scripts, then destroy releases the
        // WebView. super.onDestroy is called last.
        activeWebView?.let {
            it.loadUrl("about:blank")
            it.destroy()
        }
        super.onDestroy()
    }
}

@Composable
private fun CastPanel(description: String, castStatus: MutableState<String>) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("无线智能 DLNA 播控投屏",
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // remember(castStatus) reuses the same lambda while the state object stays the same,
            // so recomposition does not create a new onClick.
            Button(
                onClick = remember(castStatus) {
                    {
                        // Toggles the cast connection state
                        castStatus.value = if (castStatus.value == "未连接") "已连接" else "未连接"
                    }
                },
                modifier = Modifier.height(30.dp),
                colors = ButtonDefaults.buttonColors(containerColor = if (castStatus.value != "未连接") Color(0xFF10B981) else Color(0xFF2E3A4E)),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
            ) {
                Icon(Icons.Default.Tv, null, modifier = Modifier.size(14.dp))
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    if (castStatus.value == "未连接") "开始投屏" else "正在电视投屏",
                    fontSize = 10.sp
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Reading castStatus.value here makes this text recompose on every toggle.
        Text("投屏状态: ${castStatus.value}",
            color = if (castStatus.value != "未连接") Color(0xFF10B981) else Color.Gray,
            fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        Divider(color = Color(0xFF2E3A4E))
        Spacer(modifier = Modifier.height(12.dp))
        Text("内容大纲介绍",
            color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(4.dp))
        // Shows the DESCRIPTION extra, or the fixed fallback text when that extra is missing.
        Text(description, color = Color.LightGray, fontSize = 11.sp, lineHeight = 16.sp)
    }
}
