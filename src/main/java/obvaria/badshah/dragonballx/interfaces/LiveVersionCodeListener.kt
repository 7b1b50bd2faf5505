/*
 * Told by GetVersionCode only when a newer live version exists.
 */
package obvaria.badshah.dragonballx.interfaces

interface LiveVersionCodeListener {
    fun onUpdateAvailable(updateAvailable: Boolean, liveVersionCode: String)
}
