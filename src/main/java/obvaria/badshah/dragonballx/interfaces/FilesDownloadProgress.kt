/*
 * Receives progress as a percentage; BaseActivity finishes listing downloads at 100.
 */
package obvaria.badshah.dragonballx.interfaces

interface FilesDownloadProgress {
    fun onProgress(progress: Int)
}
