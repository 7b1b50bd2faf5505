/*
 * Downloads one video from a URL into the app's files directory as an AsyncTask, shows its
 * progress in a shared list model, and opens the player when it finishes. onPreExecute runs on the
 * main thread: it works out a fallback size and blocks touches on the list. doInBackground then
 * streams the bytes to disk and publishes percentages, which onProgressUpdate writes into the
 * entry picked by the BaseActivity companion fields seasonsEpisodes, languageSelected,
 * seasonPosition and epiPosition. On success onPostExecute rebuilds the caller's file lists,
 * reports "complete" and starts ExoVideoPlayer. On failure, cleanup is posted to the main looper
 * and "fail" is reported instead.
 */
package obvaria.badshah.dragonballx.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.math.BigDecimal
import java.net.URL
import java.net.URLConnection
import java.util.ArrayList

import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.downloadActive
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.epiPosition
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.episodeAdapterEnglish
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.episodeAdapterHindi
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.episodesDeleteListener
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.episodesListener
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.languageSelected
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.modelData
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.modelDataSPE
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.moviesAdapterEnglish
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.moviesAdapterHindi
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.moviesGiliLoader
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.seasonPosition
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.seasonsEpisodes
import obvaria.badshah.dragonballx.activities.BaseActivity.Companion.seasonsListLoader
import obvaria.badshah.dragonballx.adapters.EpisodesAdapterEnglish
import obvaria.badshah.dragonballx.adapters.EpisodesAdapterHindi
import obvaria.badshah.dragonballx.adapters.MoviesAdapterEnglish
import obvaria.badshah.dragonballx.adapters.MoviesAdapterHindi
import obvaria.badshah.dragonballx.applicationClass.MyApplication.Companion.showLogs
import obvaria.badshah.dragonballx.interfaces.AsyncListener

/**
 * The URL is the first argument passed to execute. listOfVideoNames and listOfVideoFiles belong to
 * the caller and are cleared and refilled here after a successful download.
 */
class MoviesDownload(
    private val videoName: String,private val videoSize:Int,private val rvMovies:RecyclerView,
    private val mContext: Context, private val asyncDownloadListener: AsyncListener,
    private val listOfVideoNames: ArrayList<String>,private val listOfVideoFiles: ArrayList<File>
) : AsyncTask<String, Int, String>() {
    /**
     * Holds URLConnection.contentLength, which is -1 when the server gives no length; it is also
     * passed as text to the "fail" callback.
     */
    private var fileLength: Int = 0
    /**
     * Set to false before the download starts; onPostExecute goes ahead only when it is exactly
     * false, so a caught exception skips playback.
     */
    private var exceptionOccurred:Boolean?=null
    private var asyncDownloading:Boolean?=null
    private var downloadProgress:Int?=null
    private var adapterClickingLock:Boolean?=null
    /**
     * Fallback divisor for progress, in bytes, used only when contentLength is 0.
     */
    private var sizeOfFile: BigDecimal = BigDecimal.valueOf(0)
    /**
     * Added as an item touch listener for the whole download and removed again on completion and
     * on both failure paths.
     */
    private val rvScrollDisable= MoviesRvDisabler()

    override fun onPreExecute() {
        super.onPreExecute()
        if (showLogs) {
            Log.w("BADSHAH", "All Set ready to download")
        }
        // videoSize is read as megabytes of 1E06 bytes. For example 50 becomes the Double 5.0E7,
        // whose text "5.0E7" BigDecimal accepts.
        sizeOfFile = BigDecimal((videoSize * 1E06).toString())
        rvMovies.addOnItemTouchListener(rvScrollDisable)
        asyncDownloading=true
        exceptionOccurred=false
    }

    override fun doInBackground(vararg urls: String?): String {
        try {
            val fileUrl: URL = URL(urls[0])
            // This connection is used only to read the length; the bytes come from a second stream
            // opened with openStream below.
            val conn: URLConnection = fileUrl.openConnection()
            conn.connect()
            fileLength = conn.contentLength
            if (showLogs) {
                Log.e("BADSHAH", "Size of File: $fileLength")
            }
            // Only a length of exactly -1 (unknown) takes the failure branch. A length of 0 still
            // downloads and uses the videoSize fallback for progress.
            if (fileLength != -1) {
                val mainDirectory: File? = mContext.filesDir
                // Creates filesDir if it is missing, so the File below has a parent to write into.
                if (!(mainDirectory != null && mainDirectory.exists())) {
                    mainDirectory!!.mkdir()
                }
                // The same "$videoName.mp4" name is deleted in the catch block and matched in
                // onPostExecute to find the file to play.
                val videoFile = File(mainDirectory, "$videoName.mp4")
                if (showLogs) {
                    Log.e("BADSHAH", "location to save file: $videoFile")
                }

                // defining Reader, write and outPutSteam to store/write
                // The bytes from source to specific area
                val inputStream: InputStream = fileUrl.openStream()
                val readSteam: InputStream = BufferedInputStream(inputStream, DEFAULT_BUFFER_SIZE)
                val data = ByteArray(1024)
                var total: Long = 0
                var count = 0
                val writeSteam = FileOutputStream(videoFile)
                // read() returns the byte count actually filled, often under 1024; only data[0,
                // count) is written and counted, and -1 ends the loop, as does a cancel.
                // Both streams are closed on every way out, a failed read or write included.
                try {
                    while (!isCancelled && readSteam.read(data).also { count = it } != -1) {
                        total += count
                        writeSteam.write(data, 0, count)
                        if (fileLength > 0) {
                            // Example: with fileLength 2,000,000 and total 500,000, this is
                            // 50,000,000 / 2,000,000 = 25 percent.
                            publishProgress(((total * 100) / fileLength).toInt())
                        } else {
                            // Example: with videoSize 50 and total 25,000,000, this is
                            // 2,500,000,000 / 5.0E7 = 50 percent.
                            publishProgress(
                                ((total * 100).toBigDecimal() / sizeOfFile).toInt()
                            )
                        }

                    }
                    writeSteam.flush()
                } finally {
                    readSteam.close()
                    writeSteam.close()
                }
            } else {
                // Cancelling the shared task means onPostExecute is skipped, so the touch listener
                // and lock are released here instead, on the main looper as in the catch below.
                BaseActivity.downloadTask4Videos?.cancel(true)
                // doInBackground runs off the main thread, so view and listener work is posted to
                // the main looper.
                Handler(mContext.mainLooper!!).post {
                    asyncDownloading = false
                    adapterClickingLock=false
                    downloadActive = false
                    moviesGiliLoader!!.visibility = View.GONE
                    rvMovies.removeOnItemTouchListener(rvScrollDisable)
                    asyncDownloadListener.onAsyncDownload("fail", 0, fileLength.toString())
                }
            }
            //Downloading Stuff ends here
        } catch (e: Exception) {
            if (showLogs) {
                Log.e("BADSHAH", "Hmmm Leats see the Exception: $e")
            }
            exceptionOccurred = true
            // Resets the shown progress of the current entry to 0 through onProgressUpdate.
            publishProgress(0)
            // Removes the partly written file so that onPostExecute's directory scan and later
            // listings do not pick it up.
            val deleteFile = File("${mContext.filesDir}/$videoName.mp4")
            if (deleteFile.exists()) {
                deleteFile.delete()
                if (showLogs) {
                    Log.w("BADSHAH", "File Deleted Successfully.")
                }
            }
            val handler = Handler(mContext.mainLooper!!)
            handler.post {
                adapterClickingLock=false
                asyncDownloading = false
                downloadActive = false
                moviesGiliLoader!!.visibility = View.GONE
                rvMovies.removeOnItemTouchListener(rvScrollDisable)
                asyncDownloadListener.onAsyncDownload("fail", 0, fileLength.toString())
            }
        }
        // The same string is returned on every path; onPostExecute relies on exceptionOccurred
        // rather than on this result.
        return "Download Complete!"
    }
    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        // Kept in a field and also written into the model entry below, which sets showActive so
        // the row shows as in progress.
        downloadProgress = values[0]!!
        // False selects the movies model and true selects the season/episode model. A
        // languageSelected value other than "english" or "hindi" updates no model and only
        // refreshes the list.
        if (!seasonsEpisodes) {
            if (languageSelected == "english") {
                modelData!!.moviesData.englishMovies[epiPosition!!].loadingProgress=downloadProgress!!
                modelData!!.moviesData.englishMovies[epiPosition!!].showActive =true
                // Replaces the shared companion adapter with a new one over the same list; the
                // redraw below goes through whatever adapter rvMovies currently holds.
                moviesAdapterEnglish = MoviesAdapterEnglish(
                    modelData!!.moviesData.englishMovies, mContext,
                    seasonsListLoader!!, episodesListener!!, episodesDeleteListener!!
                )
            } else if (languageSelected == "hindi") {
                modelData!!.moviesData.hindiMovies[epiPosition!!].loadingProgress=downloadProgress!!
                modelData!!.moviesData.hindiMovies[epiPosition!!].showActive =true
                moviesAdapterHindi = MoviesAdapterHindi(
                    modelData!!.moviesData.hindiMovies, mContext,
                    seasonsListLoader!!, episodesListener!!,episodesDeleteListener!!
                )
            }
        } else {
            if (languageSelected == "english") {
                modelDataSPE!!.seasonsData.seasonEnglish[seasonPosition!!].episodesDataEnglish[epiPosition!!].loadingProgress=downloadProgress!!
                modelDataSPE!!.seasonsData.seasonEnglish[seasonPosition!!].episodesDataEnglish[epiPosition!!].showActive=true
                episodeAdapterEnglish = EpisodesAdapterEnglish(
                    modelDataSPE!!.seasonsData.seasonEnglish[seasonPosition!!].episodesDataEnglish, mContext, seasonsListLoader!!,
                    episodesListener!!,episodesDeleteListener!!
                )
            } else if (languageSelected == "hindi") {
                modelDataSPE!!.seasonsData.seasonHindi[seasonPosition!!].episodesDataHindi[epiPosition!!].loadingProgress=downloadProgress!!
                modelDataSPE!!.seasonsData.seasonHindi[seasonPosition!!].episodesDataHindi[epiPosition!!].showActive=true
                episodeAdapterHindi = EpisodesAdapterHindi(
                    modelDataSPE!!.seasonsData.seasonHindi[seasonPosition!!].episodesDataHindi, mContext, seasonsListLoader!!,
                    episodesListener!!,episodesDeleteListener!!
                )
            }
        }
        // Redraws every row on each published chunk, so the progress value set above becomes
        // visible.
        rvMovies.adapter!!.notifyDataSetChanged()
    }
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // A null flag or a true flag skips all of the success handling below.
        if (exceptionOccurred == false){
            var fileToPlay:File?=null
            try {
                // If the directory cannot be listed, the catch below swallows the error, leaving
                // the caller's lists unchanged and fileToPlay null.
                val files = mContext.filesDir?.listFiles()!!
                // The shared lists are rebuilt from every .mp4 in the directory, each listed once.
                listOfVideoNames.clear()
                listOfVideoFiles.clear()
                for (i in files.indices) {
                    // Matching ignores case and accepts ".mp4" anywhere in the name, not only as
                    // the suffix.
                    if (files[i].name.contains(".mp4", true)) {
                        val getName: String = files[i].name
                        val getFile: File = files[i].absoluteFile
                        listOfVideoNames.add(getName)
                        // Only the file just downloaded is chosen for playback; the other videos
                        // are only listed.
                        if (getName == "$videoName.mp4"){
                            fileToPlay=files[i].absoluteFile
                        }
                        listOfVideoFiles.add(getFile)
                    }
                }
            } catch (e: Exception) {
            }
            // The unlock, the listener call and the touch-listener removal mirror the failure
            // paths, but here report "complete" with 100.
            adapterClickingLock=false
            asyncDownloading = false
            asyncDownloadListener.onAsyncDownload("complete", 100, "")
            if (showLogs) {
                Log.w("BADSHAH", "Download Completed")
            }
            rvMovies.removeOnItemTouchListener(rvScrollDisable)
            moviesGiliLoader!!.visibility=View.GONE
            if (showLogs) {
                Log.e("BADSHAH", "hmmm Lets se the file: $fileToPlay")
            }
            try {
                // The file URI is passed as text under "VideoUrl". Any exception from building the
                // URI or starting the activity is caught and logged when showLogs is on.
                val playVideo = Intent(mContext,ExoVideoPlayer::class.java)
                playVideo.putExtra("VideoUrl", Uri.fromFile(fileToPlay).toString())
                mContext.startActivity(playVideo)
            } catch (e: Exception) {
                if (showLogs) {
                    Log.e("BADSHAH", "Exception occure just after Download Complete: $e")
                }
            }
        }
    }
}
