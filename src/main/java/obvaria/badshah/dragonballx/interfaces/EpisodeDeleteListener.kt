/*
 * Asked to delete a stored video by name and list row.
 */
package obvaria.badshah.dragonballx.interfaces

interface EpisodeDeleteListener {
    fun onDelete(videoName: String, position: Int)
}
