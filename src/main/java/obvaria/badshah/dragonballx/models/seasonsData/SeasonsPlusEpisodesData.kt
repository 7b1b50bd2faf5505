/*
 * Wraps a single SeasonsData, which defaults to one with empty season lists.
 */
package obvaria.badshah.dragonballx.models.seasonsData

data class SeasonsPlusEpisodesData(
    val seasonsData: SeasonsData = SeasonsData()
) {
}
