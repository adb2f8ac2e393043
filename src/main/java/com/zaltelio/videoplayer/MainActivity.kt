/*
 * Shows the built-in video catalogue as a scrollable list of cards under a dark Material 3 theme,
 * and opens other screens from it. MainActivity sets up the theme and gives VideoAggregatorScreen
 * two callbacks, so the composable never builds Intents itself. Tapping a card sends that
 * VideoItem back through onVideoClick, and its fields are copied into Intent extras for
 * VideoPlayerActivity. The top-bar gear opens ParserSettingsActivity with no extras. The list
 * reads the top-level videoCatalogue directly, so the screen shows exactly those fixed entries in
 * their declared order.
 */
package com.zaltelio.videoplayer

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class MainActivity : ComponentActivity() {
    /**
     * The whole UI is built inside setContent, and no saved state is read, so a recreated activity
     * rebuilds the same screen from the static catalogue.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Only these four colour roles are overridden; the rest keep darkColorScheme's
            // defaults, and the Surface below takes its fill from background.
            MaterialTheme(colorScheme = darkColorScheme(
                primary = Color(0xFF6366F1),    // 靛蓝
                secondary = Color(0xFF10B981),  // 翠绿
                background = Color(0xFF090D16), // 深色背景
                surface = Color(0xFF151B26)     // 卡片背景
            )) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    VideoAggregatorScreen(
                        onVideoClick = { video ->
                            val intent = Intent(this@MainActivity, VideoPlayerActivity::class.java).apply {
                                // The receiving activity can read each field only under these
                                // exact key strings; streamUrl may be null, as it is for the first
                                // and third catalogue entries.
                                putExtra("VIDEO_TITLE", video.title)
                                putExtra("VIDEO_URL", video.url)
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

// The app's built-in catalogue.
val videoCatalogue = listOf(
    VideoItem(
        id = "v-1",
        title = "山河岁月 第一集",
        platform = "腾讯视频",
        category = "电视剧",
        url = "https://v.qq.com/x/cover/mzc002008p59qly.html",
        streamUrl = null,
        rating = "9.1",
        tag = "VIP",
        description = "改革开放初期，几位年轻人在时代浪潮中奋斗的故事。"
    ),
    VideoItem(
        id = "v-2",
        title = "开放测试流 1080P",
        platform = "直连源",
        category = "测试",
        url = "https://media-source.example/videos/open-test",
        streamUrl = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8",
        rating = "8.0",
        tag = "直连",
        description = "一条公开的 HLS 测试流，用于检查直连播放。"
    ),
    VideoItem(
        id = "v-3",
        title = "流浪星球",
        platform = "爱奇艺",
        category = "电影",
        url = "https://www.iqiyi.com/v_sample01.html",
        streamUrl = null,
        rating = "8.7",
        tag = "热播",
        description = "太阳即将毁灭，人类带着地球逃离太阳系。"
    ),
    VideoItem(
        id = "v-4",
        title = "宇宙探索纪录",
        platform = "哔哩哔哩",
        category = "纪录片",
        url = "https://www.bilibili.com/video/sample02",
        streamUrl = "https://media-source.example/streams/cosmos.m3u8",
        rating = "9.5",
        tag = "独播",
        description = "从星云到黑洞，一部带你认识宇宙的纪录片。"
    )
)

/**
 * The screen holds no state of its own and reports taps only through the two callbacks, leaving
 * navigation to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoAggregatorScreen(onVideoClick: (VideoItem) -> Unit, onSettingsClick: () -> Unit) {
    // Scaffold's content padding reserves the top bar's height; the LazyColumn applies it before
    // its own 12dp so the first card is not drawn under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("聚合视频播放器") },
                actions = {
                    IconButton(onClick = onSettingsClick) {
                        // The gear is a text glyph rather than an icon, so it needs an explicit
                        // colour and size.
                        Text("⚙", color = Color.White, fontSize = 20.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF090D16)
                )
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One card per catalogue entry, in list order; no key is given, so items are
            // identified by position, and each card's click passes its own entry.
            items(videoCatalogue) { video ->
                Card(
                    onClick = { onVideoClick(video) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E38))
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) gives the title whatever width the tag leaves, and
                            // maxLines = 1 cuts long titles, so the tag badge stays at the right
                            // edge.
                            Text(video.title, color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, modifier = Modifier.weight(1f), maxLines = 1)
                            // background comes before padding in the chain, so the coloured
                            // rounded box covers the padding around the text; swapping them would
                            // shrink the fill to the glyphs alone.
                            Text(video.tag, color = Color(0xFF0F0A26), fontSize = 10.sp, modifier = Modifier.background(Color(0xFF00E5FF), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 1.dp))
                        }
                        // SpaceBetween keeps platform and category on the left and pushes the
                        // rating to the right edge.
                        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text("${video.platform} · ${video.category}", color = Color.Gray, fontSize = 11.sp)
                            // rating is shown as the stored string, with no number parsing.
                            Text("⭐ ${video.rating}", color = Color(0xFFFFC107), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
