/*
 * Runs the plugin's post action against a local HTTP server under Robolectric. The server records
 * each request's body and the first value of each header in a queue, then answers with the current
 * status and a small JSON body. The plugin's answers arrive on another thread and are collected in
 * a blocking queue. The tests check the forwarded body and headers, the HMAC signature header,
 * success and error answers by status, an unreachable server and an unknown action.
 */
package com.quaneria.CordovaHTTP

import android.app.Activity
import com.sun.net.httpserver.HttpServer
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class CordovaHttpPluginTest {

    /** The answers a plugin sends, as ("success" | "error") to message. */
    private class Answers : CallbackContext {
        /**
         * Answers may come from the pool thread, so they are queued for the test thread.
         */
        val queue = LinkedBlockingQueue<Pair<String, String>>()
        override fun success(message: String) = queue.put("success" to message)
        override fun error(message: String) = queue.put("error" to message)
        /**
         * Waits up to 10 seconds and gives null on timeout, so a missing answer fails an assertion
         * instead of hanging.
         */
        fun next() = queue.poll(10, TimeUnit.SECONDS)
    }

    private class Request(val body: String, val headers: Map<String, String?>)

    private val pool = Executors.newSingleThreadExecutor()
    private val requests = LinkedBlockingQueue<Request>()
    /**
     * Read by the handler at each request, so a test sets it before posting.
     */
    private var status = 200
    /**
     * Port 0 lets the system pick a free port, which post reads back. JUnit makes a new instance
     * for each test, and so a new server.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/orders") { exchange ->
            val headers = exchange.requestHeaders.keys.associateWith { exchange.requestHeaders.getFirst(it) }
            requests.put(Request(exchange.requestBody.readBytes().toString(Charsets.UTF_8), headers))
            val answer = "{\"answer\":$status}".toByteArray()
            // Length -1 sends no body, so a 204 reaches the plugin with an empty response.
            if (status == 204) exchange.sendResponseHeaders(status, -1) else {
                exchange.sendResponseHeaders(status, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
        }
        start()
    }

    private val plugin = CordovaHttpPlugin().apply {
        cordova = object : CordovaInterface {
            override fun getActivity(): Activity? = null
            override fun getThreadPool() = pool
        }
    }

    @After
    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    private fun post(callerHeaders: JSONObject, secretKey: String, shaValue: String, answers: Answers): Boolean {
        val url = "http://${server.address.address.hostAddress}:${server.address.port}/orders"
        return plugin.execute("post", JSONArray().put(url).put("{\"name\":\"Zoë €\"}").put(callerHeaders)
            .put(secretKey).put(shaValue), answers)
    }

    @Test
    fun postsTheBodyWithTheCallersHeadersAndTheSignatureAndAnswersSuccess() {
        val answers = Answers()

        assertTrue(post(JSONObject().put("X-Client", "app"), "secret", "order-17", answers))

        assertEquals("success" to "{\"answer\":200}", answers.next())
        val request = requests.poll(1, TimeUnit.SECONDS)
        assertEquals("{\"name\":\"Zoë €\"}", request.body)
        // The server's Headers normalize names to one leading capital, so X-Client arrives as
        // X-client.
        assertEquals("app", request.headers["X-client"])
        assertEquals("application/json", request.headers["Content-type"])
        // The expected signature is the HMAC-SHA256 of the sha value keyed by the secret, Base64
        // encoded.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("secret".toByteArray(), "HmacSHA256")) }
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("order-17".toByteArray())),
            request.headers["X-api-key-signature"])
    }

    @Test
    fun aServerErrorAnswersErrorAndNoKeyMeansNoSignature() {
        status = 500
        val answers = Answers()

        assertTrue(post(JSONObject(), "", "order-17", answers))

        assertEquals("error" to "{\"answer\":500}", answers.next())
        assertNull(requests.poll(1, TimeUnit.SECONDS).headers["X-api-key-signature"])
    }

    @Test
    fun aResponseWithoutBodyAnswersSuccessAndAnUnreachableServerAnswersError() {
        status = 204
        val answers = Answers()

        assertTrue(post(JSONObject(), "", "order-17", answers))
        assertEquals("success" to "", answers.next())
        // With the server stopped, the next post cannot connect; only the kind of answer is
        // checked.
        server.stop(0)
        assertTrue(post(JSONObject(), "", "order-17", answers))
        assertEquals("error", answers.next()?.first)
    }

    @Test
    fun anUnknownActionAnswersError() {
        val answers = Answers()

        assertFalse(plugin.execute("get", JSONArray(), answers))

        assertEquals("error" to "Unknown action: get", answers.queue.poll())
    }
}
