/*
 * Shows one full-screen WebView whose address comes from the "load_url" shared preference, plus a
 * settings screen that edits that preference. The activity passes its finish callback into a
 * two-route navigation graph. The web route asks for camera permission on entry and turns each
 * back press into a dialog that either exits or opens settings. Saving pops back to the web route,
 * whose update block loads the stored address whenever it differs from the one recorded in the
 * view's tag. Pages get the permissions they ask for only when their origin matches the stored
 * address by scheme, host and effective port.
 */
package com.example.generalwebapk

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The exit callback is finish(), so the dialog's exit button is what closes the activity.
        setContent { AppNav(onExitApp = { finish() }) }
    }
}

// 路由定义
@Composable
fun AppNav(onExitApp: () -> Unit) {
    val navController = rememberNavController()
    // "web" is the start destination; going to "settings" pushes it onto the back stack above the
    // web route.
    NavHost(navController, startDestination = "web") {
        composable("web") {
            WebViewScreen(onSettings = { navController.navigate("settings") }, onExit = onExitApp)
        }
        composable("settings") {
            // Popping returns to the web route, where the WebView reads the newly saved address.
            SettingsScreen(onSave = { navController.popBackStack() })
        }
    }
}

@Composable
fun WebViewScreen(
    onSettings: () -> Unit,
    onExit: () -> Unit
) {
    // The cast throws if this composable is hosted outside MainActivity; the activity supplies
    // both the preferences and runOnUiThread below.
    val context = LocalContext.current as MainActivity
    var showExitDialog by remember { mutableStateOf(false) }

    // Consumes every back press here, so back never steps through WebView history and never closes
    // the activity directly.
    BackHandler { showExitDialog = true }

    // 相机权限
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* 可留空或打印日志 */ }

    // 在 UI 挂载后请求相机权限
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the route enters composition; the result is
        // ignored, and page-level camera access is decided in onPermissionRequest.
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    Box(Modifier.fillMaxSize().systemBarsPadding()) {
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        allowFileAccess = true
                        allowContentAccess = true
                        // An https page cannot load http subresources.
                        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        // Together with clearCache(true) below, pages are fetched from the network
                        // rather than from cache.
                        cacheMode = WebSettings.LOAD_NO_CACHE
                        useWideViewPort = true
                        loadWithOverviewMode = true
                        mediaPlaybackRequiresUserGesture = false
                    }
                    clearCache(true)
                    WebView.setWebContentsDebuggingEnabled(true)
                    // An empty client keeps link navigation inside this WebView instead of passing
                    // it to another app.
                    webViewClient = object : WebViewClient() {}
                    webChromeClient = object : WebChromeClient() {
                        override fun onPermissionRequest(request: PermissionRequest) {
                            // Read at request time, so the most recently saved address decides the
                            // outcome.
                            val configuredUrl = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                                .getString("load_url", "https://m.baidu.com")!!
                            // runOnUiThread runs the decision at once when already on the main
                            // thread and posts it otherwise.
                            context.runOnUiThread {
                                if (isSameOrigin(request.origin, Uri.parse(configuredUrl))) {
                                    // Grants every requested resource at once, e.g. both video and
                                    // audio capture.
                                    request.grant(request.resources)
                                } else {
                                    request.deny()
                                }
                            }
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { wv ->
                val currentUrl = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getString("load_url", "https://m.baidu.com")!!
                if (wv.tag != currentUrl) {
                    // Recording the address before loading means later updates with the same
                    // address do not reload, so in-page navigation is not reset; a newly created
                    // view has no tag and always loads.
                    wv.tag = currentUrl
                    wv.loadUrl(currentUrl)
                }
            }
        )

        if (showExitDialog) {
            AlertDialog(
                onDismissRequest = { showExitDialog = false },
                confirmButton = {
                    TextButton(onClick = { showExitDialog = false; onExit() }) { Text("退出") }
                },
                dismissButton = {
                    TextButton(onClick = { showExitDialog = false; onSettings() }) { Text("设置") }
                },
                title = { Text("退出应用") },
                text = { Text("确定要退出吗？") }
            )
        }
    }
}

/**
 * Compares two URIs by origin. It returns false for any null input, or when a has no scheme or
 * host. A null scheme or host on b fails the equals checks.
 */
private fun isSameOrigin(a: Uri?, b: Uri?): Boolean {
    if (a == null || b == null || a.scheme == null || a.host == null) return false
    fun port(u: Uri): Int = if (u.port != -1) u.port else when (u.scheme?.lowercase()) {
        "http" -> 80
        "https" -> 443
        else -> -1
    }
    // Scheme and host ignore case; ports are compared after defaults are filled in.
    return a.scheme.equals(b.scheme, ignoreCase = true) &&
        a.host.equals(b.host, ignoreCase = true) &&
        port(a) == port(b)
}

@Composable
fun SettingsScreen(onSave: () -> Unit) {
    val ctx = LocalContext.current
    val prefs = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)

    // Remembered so typed text survives recomposition; the preference is read only on first
    // composition, with an empty default.
    var url by remember {
        mutableStateOf(prefs.getString("load_url", "")!!)
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        OutlinedTextField(
            value = url,
            onValueChange = { url = it },
            label = { Text("网址") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        Spacer(Modifier.height(16.dp))

        // apply() updates the in-memory preferences immediately, so the web route sees the new
        // address when it recomposes after the pop; the text is saved exactly as typed.
        Button(
            onClick = {
                prefs.edit().putString("load_url", url).apply()
                onSave()
            },
            modifier = Modifier.align(Alignment.End)
        ) { Text("保存") }
    }
}
