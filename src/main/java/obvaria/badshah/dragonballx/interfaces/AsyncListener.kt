/*
 * Receives a video download's outcome; BaseActivity treats status "complete" as success.
 */
package obvaria.badshah.dragonballx.interfaces

interface AsyncListener {
    fun onAsyncDownload(status: String, progress: Int, message: String)
}
