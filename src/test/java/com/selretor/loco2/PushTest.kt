package com.selretor.loco2

import android.content.Intent
import com.selretor.loco2.push_notifications.MessagingService
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class PushTest : AppTest() {
    @Test
    fun newTokenIsRegisteredOnlyWhileSignedIn() {
        val server = MockWebServer()
        server.enqueue(MockResponse())
        launch(Intent(Intent.ACTION_MAIN).putExtra("custom_root_uri", server.url("/").toString().trimEnd('/')))
        val service = Robolectric.setupService(MessagingService::class.java)

        globals.currentUserId = 0
        service.onNewToken("signed-out-token")
        globals.currentUserId = 7
        service.onNewToken("signed-in-token")
        idle()

        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/en/account/device_tokens.json", request.path)
        assertEquals(
            setOf("device_token[provider]=android", "device_token[token]=signed-in-token", "device_token[locale]=en"),
            request.body.readUtf8().split("&").map { java.net.URLDecoder.decode(it, "UTF-8") }.toSet()
        )
        server.shutdown()
    }
}
