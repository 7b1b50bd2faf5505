/*
 * Wraps one MoviesData, which defaults to an instance whose two movie lists are empty.
 */
package obvaria.badshah.dragonballx.models.moviesDataModel

data class MoviesDataResponseModel(
    val moviesData: MoviesData= MoviesData()
)
