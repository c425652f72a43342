package com.welratec.logytrak.ui.login

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread

/**
 * A pass-through between the app and the replacement server that notes the method of every
 * request. The bytes, the Host header included, go on unchanged, so the server answers as it
 * would to the app (its activation answer then names this address as the server's).
 */
class RequestLog(serverPort: Int) {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val methods: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val url = "http://127.0.0.1:${socket.localPort}/"

    init {
        thread(isDaemon = true) {
            while (true) {
                val app = try { socket.accept() } catch (e: IOException) { break }
                val server = try { Socket(InetAddress.getLoopbackAddress(), serverPort) } catch (e: IOException) { app.close(); continue }
                pipe(server.getInputStream(), app.getOutputStream(), false)
                pipe(app.getInputStream(), server.getOutputStream(), true)
            }
        }
    }

    /** The methods the server received, in order; only those among [of] when given. */
    fun methods(of: Set<String>? = null): List<String> = synchronized(methods) { methods.filter { of == null || it in of } }

    fun close() = socket.close()

    private fun pipe(from: InputStream, to: OutputStream, note: Boolean) = thread(isDaemon = true) {
        val buffer = ByteArray(16384)
        try {
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                if (note) Regex("mobileservice\\?method=(\\w+)").findAll(String(buffer, 0, n, Charsets.ISO_8859_1))
                    .forEach { methods += it.groupValues[1] }
                to.write(buffer, 0, n)
                to.flush()
            }
        } catch (e: IOException) {
        } finally {
            try { to.close() } catch (e: IOException) {}
        }
    }
}
