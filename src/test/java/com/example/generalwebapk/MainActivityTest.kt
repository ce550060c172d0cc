package com.example.generalwebapk

import android.Manifest
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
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

    private fun webView(v: View = rule.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private fun loadedUrl() = rule.runOnIdle { shadowOf(webView()).lastLoadedUrl }

    private fun save(url: String) =
        rule.activity.getSharedPreferences("settings", 0).edit().putString("load_url", url).commit()

    private fun openExitDialog() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("退出应用").assertExists()
        rule.onNodeWithText("确定要退出吗？").assertExists()
    }

    @Test
    fun startLoadsDefaultAddressAndAsksForCamera() {
        assertEquals("https://m.baidu.com", loadedUrl())
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
    }

    @Test
    fun pagePermissionRequestsAreGrantedOnlyForTheSavedOrigin() {
        val client = rule.runOnIdle { shadowOf(webView()).webChromeClient }
        fun ask(origin: String): Boolean {
            var granted = false
            val request = object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
                override fun grant(resources: Array<String>) { granted = resources.contentEquals(getResources()) }
                override fun deny() {}
            }
            rule.runOnUiThread { client.onPermissionRequest(request) }
            return granted
        }
        assertTrue(ask("https://m.baidu.com"))
        save("https://example.com/app")
        assertTrue(ask("https://Example.com:443/"))
        assertEquals(false, ask("https://m.baidu.com"))
        assertEquals(false, ask("http://example.com"))
        assertEquals(false, ask("https://example.com:8443"))
        assertEquals(false, ask("file:///sdcard/page.html"))
        save("http://example.com:80")
        assertTrue(ask("http://example.com"))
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
        rule.onNodeWithText("设置").performClick()
        rule.onNodeWithText("https://example.com/").assertExists()
        rule.onNodeWithText("网址").performTextReplacement("http://example.org/page")
        rule.onNodeWithText("保存").performClick()
        assertEquals("http://example.org/page", loadedUrl())
        assertEquals("http://example.org/page", rule.activity.getSharedPreferences("settings", 0).getString("load_url", null))
    }
}
