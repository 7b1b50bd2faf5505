/*
 * Groups a Hindi season's name, number and image with its episode list, which defaults to empty.
 */
package obvaria.badshah.dragonballx.models.seasonsData

data class SeasonHindi(
    val episodesDataHindi: ArrayList<EpisodesDataHindi> = arrayListOf(),
    val seasonImg: String = "",
    val seasonName: String = "",
    val seasonNum: Int = 0
)
