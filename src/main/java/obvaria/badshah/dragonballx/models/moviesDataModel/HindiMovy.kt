/*
 * Holds one Hindi movie entry with the same fields and defaults as EnglishMovy; loadingProgress
 * and showActive stay mutable.
 */
package obvaria.badshah.dragonballx.models.moviesDataModel

data class HindiMovy(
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
