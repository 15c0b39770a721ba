// Stand-in for the app's web API, whose server can't be had here: an HTTP server on loopback that
// serves GET categories and GET media/{cat_id}/{page_count}/{page_num} from data.json beside this
// file, and the image files (image.png) that the data names.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File

class ApiServer(folder: File = File("stubs/api")) : Dispatcher() {
    val server = MockWebServer()
    private val data = Gson().fromJson(File(folder, "data.json").readText(), JsonObject::class.java)
    private val image = File(folder, "image.png").readBytes()

    /** When set, every API request gets this answer instead. */
    @Volatile
    var replyWith: MockResponse? = null

    /** The API's base address. */
    fun start(): String {
        server.dispatcher = this
        server.start()
        return server.url("/api/").toString()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path.trimStart('/').split("/")
        if (path[0] == "images") {
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(image))
        }
        replyWith?.let { return it }
        return when {
            path.size == 2 && path[1] == "categories" -> json(data["categories"])
            path.size == 5 && path[1] == "media" -> page(path[2], path[3].toInt(), path[4].toInt())
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Pages count from 1: status 0 with the page's items, status 1 past the last page. */
    private fun page(categoryId: String, pageCount: Int, pageNum: Int): MockResponse {
        val items = data.getAsJsonArray("media").map { it.asJsonObject }.filter { it["cat_id"].asString == categoryId }
        val from = (pageNum - 1) * pageCount
        val result = JsonObject()
        val page = JsonArray()
        if (pageNum < 1 || from >= items.size) {
            result.addProperty("status_code", 1)
            result.addProperty("status_message", "no more media")
        } else {
            result.addProperty("status_code", 0)
            result.addProperty("status_message", "ok")
            for (item in items.subList(from, minOf(items.size, from + pageCount))) {
                val media = item.deepCopy()
                if (media["type"].asInt == 1) media.addProperty("url", server.url("/" + media["url"].asString).toString())
                page.add(media)
            }
        }
        result.addProperty("counts", items.size)
        result.add("data", page)
        return json(result)
    }

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
}
