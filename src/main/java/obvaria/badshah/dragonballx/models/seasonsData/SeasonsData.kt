/*
 * Holds the English and Hindi season lists side by side; both default to empty.
 */
package obvaria.badshah.dragonballx.models.seasonsData

data class SeasonsData(
    val seasonEnglish: ArrayList<SeasonEnglish> = arrayListOf(),
    val seasonHindi : ArrayList<SeasonHindi> = arrayListOf(),
) {
}
