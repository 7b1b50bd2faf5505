/*
 * Receives the position and name of a chosen option.
 */
package obvaria.badshah.dragonballx.interfaces

interface OptionsListener {
    fun onClicked(optionPosition: Int, optionName: String)
}
