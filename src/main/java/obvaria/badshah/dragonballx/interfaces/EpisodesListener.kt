/*
 * Receives a tapped row's video name, link, size and position.
 */
package obvaria.badshah.dragonballx.interfaces

interface EpisodesListener {
    fun onEpisodeClickItem(name: String, videoUrl: String, sizeInMb: Int, position: Int)
}
