/*
 * Robolectric Compose tests that launch MainActivity, locate its WebView by walking the view tree,
 * and read the loaded URL and chrome client from the WebView's shadow. They check the default load
 * with the camera request, the origin rule for page permission requests, the back-press exit
 * dialog, and saving a new address through settings.
 */
package com.example.generalwebapk

import android.Manifest
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Depth-first search from the decor view; returns the first WebView found, or null if there is
     * none.
     */
    private fun webView(v: View = rule.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /**
     * runOnIdle lets composition settle first, so the AndroidView update block has already issued
     * its load.
     */
    private fun loadedUrl() = rule.runOnIdle { shadowOf(webView()).lastLoadedUrl }

    private fun save(url: String) =
        rule.activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("load_url", url).commit()

    private fun openExitDialog() {
        // Back must be dispatched on the UI thread; it reaches the BackHandler, which shows the
        // dialog checked below.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("退出应用").assertExists()
        rule.onNodeWithText("确定要退出吗？").assertExists()
    }

    @Test
    fun startLoadsDefaultAddressAndAsksForCamera() {
        // With nothing saved, the default address is loaded.
        assertEquals("https://m.baidu.com", loadedUrl())
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, rule.runOnIdle { webView()!!.settings.mixedContentMode })
    }

    @Test
    fun pagePermissionRequestsAreGrantedOnlyForTheSavedOrigin() {
        val client = rule.runOnIdle { shadowOf(webView()).webChromeClient }
        fun ask(origin: String): String? {
            var answer: String? = null
            // The fake records its answer; a grant counts only if exactly the requested resources
            // are handed back.
            val request = object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
                override fun grant(resources: Array<String>) { if (resources.contentEquals(getResources())) answer = "grant" }
                override fun deny() { answer = "deny" }
            }
            // runOnUiThread blocks until the call finishes, and the client's own runOnUiThread
            // runs inline on the main thread, so the answer is set before return.
            rule.runOnUiThread { client.onPermissionRequest(request) }
            return answer
        }
        assertEquals("grant", ask("https://m.baidu.com"))
        save("https://example.com/app")
        // Host case and an explicit default port do not matter.
        assertEquals("grant", ask("https://Example.com:443/"))
        assertEquals("deny", ask("https://m.baidu.com"))
        // Scheme differs from the saved https address.
        assertEquals("deny", ask("http://example.com"))
        // A non-default port breaks the match.
        assertEquals("deny", ask("https://example.com:8443"))
        assertEquals("deny", ask("file:///sdcard/page.html"))
        // An explicit :80 on an http address equals the implied default.
        save("http://example.com:80")
        assertEquals("grant", ask("http://example.com"))
    }

    @Test
    fun backOpensExitDialogWhoseExitFinishes() {
        openExitDialog()
        rule.onNodeWithText("退出").performClick()
        rule.runOnIdle { assertTrue(rule.activity.isFinishing) }
    }

    @Test
    fun settingsShowsSavedAddressAndSaveLoadsTheNewOne() {
        save("https://example.com/")
        openExitDialog()
        // Settings is reached only through the dialog's second button.
        rule.onNodeWithText("设置").performClick()
        // The field starts with the saved address.
        rule.onNodeWithText("https://example.com/").assertExists()
        rule.onNodeWithText("网址").performTextReplacement("http://example.org/page")
        rule.onNodeWithText("保存").performClick()
        // Saving pops back, and the recomposed web route loads the new address.
        assertEquals("http://example.org/page", loadedUrl())
        assertEquals("http://example.org/page", rule.activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("load_url", null))
    }
}
