/*
 * Stand-in for the servers the app talks to, which can't be had here: the content host (the two
 * listing files, the videos and the images), the file host's link API and the store's details
 * page. One HTTP server on the JDK's com.sun.net.httpserver, serving from the files in stubs/data,
 * with its own address put into the links it serves. Every file is sent with Content-Length.
 *   GET  listing/3000, listing/3001   the movies and the seasons listing (movies.json, seasons.json)
 *   GET  media/NAME                   a video or an image of stubs/data/media
 *   POST api/link {"url": SHARE_LINK} {"url": DIRECT_LINK} for a share link of a file it holds,
 *                                     404 for any other link
 *   GET  store/apps/details?id=ID     the store page, showing the version it was started with
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class StandInServer(
    port: Int = 8080,
    private val liveVersion: String = "1.0",
    private val dataDir: File = File("stubs/data")
) {
    val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url get() = "http://localhost:${http.address.port}/"
    /** How many listing files were served: a cached listing is shown without any. */
    val listingFetches = AtomicInteger()

    init {
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/listing/") { exchange ->
            val name = mapOf("3000" to "movies.json", "3001" to "seasons.json")[exchange.requestURI.path.substringAfterLast('/')]
            if (name == null) send(exchange, 404, "no such listing".toByteArray())
            else {
                listingFetches.incrementAndGet()
                send(exchange, 200, File(dataDir, name).readText().replace("{BASE}", url).toByteArray())
            }
        }
        http.createContext("/media/") { exchange ->
            val file = File(dataDir, "media/" + exchange.requestURI.path.substringAfterLast('/'))
            if (file.isFile) send(exchange, 200, file.readBytes()) else send(exchange, 404, "not found".toByteArray())
        }
        http.createContext("/api/link") { exchange ->
            val link = runCatching {
                Gson().fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java).get("url").asString
            }.getOrNull() ?: ""
            val id = link.removePrefix("${url}share/")
            if (link.startsWith("${url}share/") && File(dataDir, "media/$id.mp4").isFile)
                send(exchange, 200, """{"url":"${url}media/$id.mp4"}""".toByteArray())
            else send(exchange, 404, """{"error":"unknown link"}""".toByteArray())
        }
        http.createContext("/store/apps/details") { exchange ->
            val page = "<html><body><h1>${exchange.requestURI.query}</h1>" +
                "<div>Current Version</div><span>$liveVersion</span></body></html>"
            send(exchange, 200, page.toByteArray())
        }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
