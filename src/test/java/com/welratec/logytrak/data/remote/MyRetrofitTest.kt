/*
 * Checks the remote client that DataManager builds, against a JDK HttpServer on a free local port.
 * setUp stores that server's address as the app's base URL, and the server notes each raw query
 * and answers every request with a FAIL body. One test checks the query sent and how the answer is
 * read; the other removes the network and expects NoNetworkException before any request.
 */
package com.welratec.logytrak.data.remote

import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import com.welratec.logytrak.AppTest
import com.welratec.logytrak.data.DataManager
import com.welratec.logytrak.utility.NoNetworkException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

class MyRetrofitTest : AppTest() {
    private lateinit var server: HttpServer
    private val queries = mutableListOf<String>()
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            queries += exchange.requestURI.rawQuery
            val body = """{"RESULT":"FAIL","MSG":"Invalid user"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", "http://127.0.0.1:${server.address.port}/").commit()
    }

    /**
     * A delay of 0 stops the server at once. AppTest calls this after the test's screens have
     * ended.
     */
    override fun stopServer() = server.stop(0)

    /**
     * Subscribes a TestObserver and waits up to 5 seconds for the stream to end.
     */
    private fun login() = DataManager.getInstance(context).getRemote().doLogin(
        "ravi", "wrong", "", "imei", "1.5", "com.transporty.transporty", "android", true,
        "34", "Login", "0", "", 0, ""
    ).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)

    @Test
    fun everyRequestCarriesTheProjectIdAndReachesTheStoredBaseUrl() {
        val answer = login().values().single()
        // The query carries only the method name and ProjectId, and the project id 34 comes from
        // the call's arguments.
        assertEquals(listOf("method=doLogin&ProjectId=34"), queries)
        assertEquals(false, answer.isSuccess)
        assertEquals("Invalid user", answer.message)
    }

    @Test
    fun offlineRequestFailsBeforeAnyConnection() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val result = login()
        assertTrue(result.errors().single() is NoNetworkException)
        // No query was noted, so the failure came before any connection.
        assertTrue(queries.isEmpty())
    }
}
