/*
 * Shows a dark-themed screen for managing video parser engines and data source endpoints, split
 * into three tabs: a parser list, a data source list and a form that adds a data source.
 * ParserSettingsScreen keeps both lists as remembered Compose state and passes them down to the
 * tab composables. ParserList runs a connectivity probe for a card through testApiUrl on the
 * screen's coroutine scope and shows the returned text as a toast. testApiUrl puts a sample target
 * into the {url} placeholder, sends the request on the IO dispatcher with headers parsed from
 * JSON, and turns the status code or exception into a message.
 */
package com.zaltelio.videoplayer

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * Hosts ParserSettingsScreen inside a dark Material 3 color scheme; the screen's back button calls
 * finish(), closing this activity.
 */
class ParserSettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(
                primary = Color(0xFF6366F1),
                secondary = Color(0xFF10B981),
                background = Color(0xFF090D16),
                surface = Color(0xFF151B26)
            )) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    ParserSettingsScreen(onBack = { finish() })
                }
            }
        }
    }
}

/**
 * Holds all screen state with remember, so it survives recomposition but is lost when the activity
 * is recreated. selectedTab picks which composable fills the content box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParserSettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // 1. 视频解析引擎列表状态
    var parsers by remember {
        // A SnapshotStateList wrapped in a MutableState: adding or removing items recomposes
        // whatever reads the list. The outer state would only fire if the whole list object were
        // replaced. It starts with one default parser, whose {url} placeholder testApiUrl fills
        // in.
        mutableStateOf(mutableStateListOf(
            ParserConfig(
                id = "def-1",
                name = "冰点极致 VIP 智能极速线",
                url = "https://jx.jsonplayer.com/?url={url}",
                requestType = "GET",
                headerConfig = "{\"User-Agent\": \"Mozilla/5.0\"}",
                bodyConfig = "{}",
                isDefault = true
            )
        ))
    }

    // 2. 自定义数据源接口列表状态
    var dataSources by remember {
        // Uses the same double wrapping. AddConfigForm receives this list as a MutableList and
        // appends to it directly, so a new entry shows up in DataSourceList the next time tab 1 is
        // composed.
        mutableStateOf(mutableStateListOf(
            DataSourceConfig(
                id = "ds-1",
                name = "主控源 API",
                url = "https://media-source.example/videos",
                ttl = 3600L,
                isEnabled = true
            )
        ))
    }

    // Values 0, 1 and 2 match the three Tab entries and the when branches below; any other value
    // renders an empty box.
    var selectedTab by remember { mutableStateOf(0) }

    // 新增表单临时状态
    var newName by remember { mutableStateOf("") }
    var newUrl by remember { mutableStateOf("") }
    var newType by remember { mutableStateOf("GET") }
    var newHeaders by remember { mutableStateOf("{\n  \"User-Agent\": \"Android-Mobile\"\n}") }
    var newBody by remember { mutableStateOf("{\n  \"url\": \"{url}\"\n}") }

    var isTesting by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("视频解析与数据源管家") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Text("⬅", color = Color.White, fontSize = 20.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF090D16)
                )
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = Color(0xFF090D16)
            ) {
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("解析引擎") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("源接口") })
                Tab(selected = selectedTab == 2, onClick = { selectedTab = 2 }, text = { Text("新增配置") })
            }

            Box(modifier = Modifier.fillMaxSize().padding(12.dp)) {
                when (selectedTab) {
                    // The scope and context are passed down so each card's test button can launch
                    // the probe and then show a toast with its result.
                    0 -> ParserList(parsers, scope, context)
                    1 -> DataSourceList(dataSources)
                    2 -> AddConfigForm(parsers, dataSources, context)
                    else -> {}
                }
            }
        }
    }
}

/**
 * Renders one card per parser; default parsers get a cyan border and a badge. Each tap on a test
 * button launches its own coroutine, so repeated taps can run several probes at once, and each one
 * shows its own toast.
 */
@Composable
fun ParserList(parsers: List<ParserConfig>, scope: CoroutineScope, context: Context) {
    // --- 视频解析引擎管理列表 ---
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(parsers) { config ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E38)),
                border = if (config.isDefault) BorderStroke(1.dp, Color(0xFF00E5FF)) else null
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(config.name, color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, modifier = Modifier.weight(1f), maxLines = 1)
                        if (config.isDefault) {
                            Text("默认", color = Color(0xFF0F0A26), fontSize = 10.sp, modifier = Modifier.background(Color(0xFF00E5FF), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 1.dp))
                        }
                    }
                    Text(config.url, color = Color.Gray, fontSize = 11.sp, maxLines = 1, modifier = Modifier.padding(top = 4.dp))

                    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("方式: ${config.requestType}", color = Color.Cyan, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        Button(
                            onClick = {
                                scope.launch {
                                    // testApiUrl moves to Dispatchers.IO internally, so this
                                    // coroutine suspends without blocking the UI thread and
                                    // resumes on it for the toast. If the scope is cancelled
                                    // because the screen leaves composition, no toast appears.
                                    val result = testApiUrl(config.url, config.requestType, config.headerConfig, config.bodyConfig)
                                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show()
                                }
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF39FF14)),
                            modifier = Modifier.height(24.dp),
                            shape = RoundedCornerShape(4.dp),
                            contentPadding = PaddingValues(horizontal = 6.dp)
                        ) {
                            Text("⚡测试", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows only the name and URL of each source; ttl and isEnabled are not displayed.
 */
@Composable
fun DataSourceList(dataSources: List<DataSourceConfig>) {
    // --- 列表视频数据源接口池 ---
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(dataSources) { ds ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E38))
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(ds.name, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    Text(ds.url, color = Color.Gray, fontSize = 11.sp, maxLines = 1, modifier = Modifier.padding(top = 2.dp))
                }
            }
        }
    }
}

/**
 * The name and URL fields are remembered inside this composable, so switching tabs clears any
 * typed text. Only dataSources is written to.
 */
@Composable
fun AddConfigForm(parsers: List<ParserConfig>, dataSources: MutableList<DataSourceConfig>, context: Context) {
    var newName by remember { mutableStateOf("") }
    var newUrl by remember { mutableStateOf("") }

    // --- 新增配置表单 ---
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("添加配置项", color = Color.White, fontWeight = FontWeight.Bold)

        OutlinedTextField(
            value = newName,
            onValueChange = { newName = it },
            label = { Text("配置名称 (如: 极速解析线)") },
            modifier = Modifier.fillMaxWidth()
        )

        OutlinedTextField(
            value = newUrl,
            onValueChange = { newUrl = it },
            label = { Text("接口地址 URL (必填, 使用 {url} 占位)") },
            modifier = Modifier.fillMaxWidth()
        )

        // Each press appends an entry with ttl 3600 and isEnabled false, taking whatever the
        // fields hold, including empty strings. The id comes from the current millisecond time, so
        // two adds within the same millisecond get the same id.
        Button(
            onClick = {
                dataSources.add(DataSourceConfig(
                    id = "ds-${System.currentTimeMillis()}",
                    name = newName,
                    url = newUrl,
                    ttl = 3600L,
                    isEnabled = false
                ))
                Toast.makeText(context, "已添加数据源", Toast.LENGTH_SHORT).show()
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
        ) {
            Text("添加并保存数据源")
        }
    }
}

/**
 * 动态 HTTP 连通性信道探测方法
 */
private suspend fun testApiUrl(apiUrl: String, method: String, headerJson: String, bodyJson: String): String {
    // The whole probe runs on the IO dispatcher. Any exception thrown inside the outer try, such
    // as a malformed URL, a refused connection or a timeout, is returned as a message built from
    // e.message instead of being thrown.
    return withContext(Dispatchers.IO) {
        try {
            val sampleTargetVideo = "https://v.qq.com/x/cover/mzc002008p59qly.html"
            val requestUrl = apiUrl.replace("{url}", sampleTargetVideo)

            val url = URL(requestUrl)
            val connection = url.openConnection() as HttpURLConnection
            // "JSON" is sent as POST, and any other string is passed through as is.
            // HttpURLConnection throws ProtocolException for a method it doesn't support, which
            // ends in the outer catch.
            connection.requestMethod = if (method == "JSON") "POST" else method
            // Connect and read each get 3000 ms, so a silent host fails within about three seconds
            // per phase.
            connection.connectTimeout = 3000
            connection.readTimeout = 3000

            // 解析头字典塞入网络流
            try {
                // If headerJson is not a valid JSON object, the empty catch drops the error and
                // the request goes out without custom headers. The default "{}" adds none.
                val jsonHeaders = JSONObject(headerJson)
                jsonHeaders.keys().forEach { key ->
                    connection.setRequestProperty(key, jsonHeaders.getString(key))
                }
            } catch (_: Exception) {}

            // 注入 POST Body 数据
            if (method == "POST" || method == "JSON") {
                // doOutput is set before outputStream is obtained. The body is written with {url}
                // substituted, using the platform default charset, and no Content-Type is set
                // unless the header JSON supplies one.
                connection.doOutput = true
                val writer = OutputStreamWriter(connection.outputStream)
                val formattedBody = bodyJson.replace("{url}", sampleTargetVideo)
                writer.write(formattedBody)
                writer.close()
            }

            // Reading responseCode sends the request if it hasn't gone out yet and blocks until
            // the status line arrives. Codes 200 to 399 count as success, so 204 gives the green
            // text and 404 gives the warning, while an unreachable host throws and lands in the
            // catch.
            val code = connection.responseCode
            connection.disconnect()
            if (code in 200..399) {
                "🟢 解析通道测试成功！信道畅通，状态码: $code"
            } else {
                "⚠️ 状态码异常: $code (不代表解析失效，该线路不支持空转模拟)"
            }
        } catch (e: Exception) {
            "🔴 线路探测失败: ${e.message}"
        }
    }
}
