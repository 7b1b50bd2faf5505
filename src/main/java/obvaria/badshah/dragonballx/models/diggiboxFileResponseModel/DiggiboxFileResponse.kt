package obvaria.badshah.dragonballx.models.diggiboxFileResponseModel

/** The file host's answer to a share link: the direct link to the file. */
data class DiggiboxFileResponse(
    val url: String = ""
)
