package obvaria.badshah.dragonballx.models.moviesDataModel

import java.util.ArrayList

/**
 * Both lists default to empty, so an absent list reads as no movies, never null.
 */
data class MoviesData(
    val EnglishMovies: ArrayList<EnglishMovy> = arrayListOf(),
    val HindiMovies: ArrayList<HindiMovy> = arrayListOf()
)
