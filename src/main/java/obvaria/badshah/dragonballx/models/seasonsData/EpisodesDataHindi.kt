/*
 * Describes one Hindi episode; changing loadingProgress or showActive also changes its equals and
 * hashCode results, since a data class compares all constructor properties.
 */
package obvaria.badshah.dragonballx.models.seasonsData

data class EpisodesDataHindi(
    val about: String = "",
    val img: String = "",
    val name: String = "",
    val num: Int = 0,
    val sizeInMb: Int = 0,
    val videoUrl: String = "",
    var loadingProgress: Int = 0,
    var showActive: Boolean = false
)
