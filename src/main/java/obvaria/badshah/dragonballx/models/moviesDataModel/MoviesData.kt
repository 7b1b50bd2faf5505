/*
 * Groups the English and Hindi movie lists, each defaulting to a new empty ArrayList.
 */
package obvaria.badshah.dragonballx.models.moviesDataModel

import java.util.ArrayList

data class MoviesData(
    val englishMovies: ArrayList<EnglishMovy> = arrayListOf(),
    val hindiMovies: ArrayList<HindiMovy> = arrayListOf()
)
