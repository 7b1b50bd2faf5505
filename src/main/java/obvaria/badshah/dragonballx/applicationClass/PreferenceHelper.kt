package obvaria.badshah.dragonballx.applicationClass

object PreferenceHelper {
    /** Where the app finds its server when serverUrl is not set. */
    const val defaultServerUrl = "http://localhost:8080/"

    /**
     * Names under which values are stored; renaming one loses what was stored.
     */
    object Key {
        const val openingCount = "openingCount"
        const val ratingDone = "ratingDone"
        const val specialKey = "specialKey"
        const val serverUrl = "serverUrl"
    }

    /**
     * The default is not null, so !! never throws here.
     */
    fun serverUrl(): String = MyApplication.prefs.getString(Key.serverUrl, defaultServerUrl)!!
}
