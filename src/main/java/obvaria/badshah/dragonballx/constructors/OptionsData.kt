/*
 * Holds one option's name; as a data class, compared by name.
 */
package obvaria.badshah.dragonballx.constructors

data class OptionsData(val name: String)
