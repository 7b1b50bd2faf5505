package obvaria.badshah.dragonballx.interfaces

interface FilesDownloadProgress {
    fun doTheMagic(progress: Int)
}
