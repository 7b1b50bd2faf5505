/*
 * Holds one English movie entry with a default for every field; only loadingProgress and
 * showActive can change after construction.
 */
package obvaria.badshah.dragonballx.models.moviesDataModel

data class EnglishMovy(
    val fileSize: Double=0.0,
    val name: String="",
    val num: Int=0,
    val sizeInMb: Int=0,
    val sizeUnit: String="",
    val thumbnail: String="",
    val videoUrl: String="",
    var loadingProgress: Int = 0,
    var showActive: Boolean = false
)
