/*
 * Receives extracted listing JSON with its generation, such as "Movies".
 */
package obvaria.badshah.dragonballx.interfaces

interface StingBuilderListener {
    fun onBuildingString(data: String, generation: String)
}
