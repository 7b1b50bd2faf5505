/*
 * Groups an English season's name, number and image with a mutable list of its episodes.
 */
package obvaria.badshah.dragonballx.models.seasonsData

data class SeasonEnglish(
    val episodesDataEnglish: ArrayList<EpisodesDataEnglish> = arrayListOf(),
    val seasonImg: String = "",
    val seasonName: String = "",
    val seasonNum: Int = 0
) {



}
