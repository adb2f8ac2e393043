package com.zaltelio.videoplayer

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The dark scheme is always used, whatever the system theme.
            MaterialTheme(colorScheme = darkColorScheme(
                primary = Color(0xFF6366F1),    // 靛蓝
                secondary = Color(0xFF10B981),  // 翠绿
                background = Color(0xFF090D16), // 深色背景
                surface = Color(0xFF151B26)     // 卡片背景
            )) {
                // Fills the screen with the theme background so no default light surface shows
                // behind the list.
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    VideoAggregatorScreen(
                        onVideoClick = { video ->
                            val intent = Intent(this@MainActivity, VideoPlayerActivity::class.java).apply {
                                // The receiving activity must read these exact key strings; a typo
                                // there yields null, not an error.
                                putExtra("VIDEO_TITLE", video.title)
                                putExtra("VIDEO_URL", video.url)
                                // streamUrl may be null, so the player can receive a null
                                // STREAM_URL extra.
                                putExtra("STREAM_URL", video.streamUrl)
                                putExtra("PLATFORM", video.platform)
                                putExtra("CATEGORY", video.category)
                                putExtra("DESCRIPTION", video.description)
                            }
                            startActivity(intent)
                        },
                        onSettingsClick = {
                            val intent = Intent(this@MainActivity, ParserSettingsActivity::class.java)
                            startActivity(intent)
                        }
                    )
                }
            }
        }
    }
}
