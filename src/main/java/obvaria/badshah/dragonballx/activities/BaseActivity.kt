/*
 * Runs a listing screen through two flows that share the companion state. In the listing flow,
 * downloadJsonFiles fetches each code of listingCodes in turn through contentViewModel.
 * saveListingFile encrypts each file, writes it and reports progress, and at 100 onProgress builds
 * the language tabs, whose resumed tab sets rvContent. loadData then hands whatToShow to
 * JsonExtractor, and onBuildingString parses the result, marks downloaded rows and sets the list's
 * adapter. In the video flow, onEpisodeClickItem either plays a stored file or asks the server for
 * a direct link; the linkResponse observer starts a MoviesDownload, and onAsyncDownload settles
 * the row when it ends.
 */
package obvaria.badshah.dragonballx.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import java.io.File
import java.util.ArrayList

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

import okhttp3.ResponseBody

import obvaria.badshah.dragonballx.adapters.EpisodesAdapterEnglish
import obvaria.badshah.dragonballx.adapters.EpisodesAdapterHindi
import obvaria.badshah.dragonballx.adapters.MoviesAdapterEnglish
import obvaria.badshah.dragonballx.adapters.MoviesAdapterHindi
import obvaria.badshah.dragonballx.adapters.SeasonsAdapterEnglish
import obvaria.badshah.dragonballx.adapters.SeasonsAdapterHindi
import obvaria.badshah.dragonballx.apiUtility.BasicApiService
import obvaria.badshah.dragonballx.apiUtility.RxSingleSchedulers
import obvaria.badshah.dragonballx.applicationClass.MyApplication
import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper
import obvaria.badshah.dragonballx.fragments.LanguageFragment
import obvaria.badshah.dragonballx.interfaces.AsyncListener
import obvaria.badshah.dragonballx.interfaces.EpisodeDeleteListener
import obvaria.badshah.dragonballx.interfaces.EpisodesListener
import obvaria.badshah.dragonballx.interfaces.FilesDownloadProgress
import obvaria.badshah.dragonballx.interfaces.StingBuilderListener
import obvaria.badshah.dragonballx.models.moviesDataModel.EnglishMovy
import obvaria.badshah.dragonballx.models.moviesDataModel.HindiMovy
import obvaria.badshah.dragonballx.models.moviesDataModel.MoviesDataResponseModel
import obvaria.badshah.dragonballx.models.seasonsData.EpisodesDataEnglish
import obvaria.badshah.dragonballx.models.seasonsData.EpisodesDataHindi
import obvaria.badshah.dragonballx.models.seasonsData.SeasonsPlusEpisodesData
import obvaria.badshah.dragonballx.stringExtractor.JsonExtractor
import obvaria.badshah.dragonballx.viewModels.GetContentViewModel

/**
 * Shared state and work of the screens: the listing files (fetched, encrypted, decrypted and
 * shown), the video downloads and the image requests of the adapters. Adapters call the image
 * requests on a bare instance, so those use only the context they are given.
 */
open class BaseActivity : AppCompatActivity(), EpisodesListener, EpisodeDeleteListener,
    AsyncListener, StingBuilderListener, FilesDownloadProgress {

    /**
     * Process-wide state shared by every screen and adapter. A value set on one screen stays for
     * the next, so each screen must set what it reads, as LanguageFragment does for
     * languageSelected and rvContent.
     */
    companion object {
        /**
         * The running video download, built by the linkResponse observer from the last resolved
         * link.
         */
        var downloadTask4Videos: MoviesDownload? = null
        /**
         * When true, loadFBAds still loads the interstitial but never shows it.
         */
        var restrictsADS = false
        var chooserFbInterstitialAd: InterstitialAd? = null
        /**
         * Interstitial used by loadFBAds; while it is null, loadFBAds does nothing.
         */
        var contentListingFbInterstitialAd: InterstitialAd? = null
        /**
         * Either "english" or "hindi"; it picks the rows in shownRows and the adapter in
         * onBuildingString.
         */
        var languageSelected = "english"
        /**
         * Position of the resumed tab, 0 English and 1 Hindi, as LanguageFragment sets it.
         */
        var hindiState = 0
        /**
         * True when the screen lists one season's episodes rather than movies or seasons; loadData
         * copies it from stopRandomRefresh.
         */
        var seasonsEpisodes = false
        /**
         * When true, onBuildingString writes the row count into titleCount, e.g. "(3)" for three
         * movies.
         */
        var showCount = false
        /**
         * True from the start of a download until onAsyncDownload; while it is true
         * onEpisodeClickItem ignores taps, so only one video downloads at a time.
         */
        var downloadActive = false
        /**
         * Row of the last tapped video; onAsyncDownload resets this row when a download fails.
         */
        var epiPosition: Int? = null
        /**
         * Index of the season whose episodes are listed. It must be set before an episodes list
         * loads, because shownRows and onBuildingString index with it.
         */
        var seasonPosition: Int? = null
        /**
         * Last parsed movies listing, replaced by each onBuildingString of generation "Movies".
         */
        var modelData: MoviesDataResponseModel? = null
        /**
         * Last parsed seasons listing with its episodes, replaced by any other generation.
         */
        var modelDataSPE: SeasonsPlusEpisodesData? = null
        /**
         * Only movie and episode adapters are kept here; the season adapters are not stored.
         */
        var moviesAdapterEnglish: MoviesAdapterEnglish? = null
        var moviesAdapterHindi: MoviesAdapterHindi? = null
        var episodeAdapterEnglish: EpisodesAdapterEnglish? = null
        var episodeAdapterHindi: EpisodesAdapterHindi? = null
        /**
         * Point at the screen whose list was built last; onBuildingString sets both.
         */
        var episodesListener: EpisodesListener? = null
        var episodesDeleteListener: EpisodeDeleteListener? = null
        /**
         * Loader shown while a video link resolves; onAsyncDownload hides it on failure.
         */
        var moviesGiliLoader: ImageView? = null
        /**
         * Handed to each adapter; onBuildingString makes it visible as the adapter is set.
         */
        var seasonsListLoader: ImageView? = null
        /**
         * Receives listing progress; downloadJsonFiles points it at the current screen.
         */
        var filesDownloadProgress: FilesDownloadProgress? = null
        /**
         * Shared lists handed to each MoviesDownload the link observer builds.
         */
        val listOfVideoNames = ArrayList<String>()
        val listOfVideoFiles = ArrayList<File>()
        /** The list of the shown language tab: the one that loads and that downloads update. */
        var rvContent: RecyclerView? = null
    }

    /**
     * Views bound by the subclass. Each use here tolerates null, except tabLayout and vpDownload,
     * which loadFragments dereferences with !!.
     */
    var titleCount: TextView? = null
    var progressTxt: TextView? = null
    var circularProgresssBar: ProgressBar? = null
    var clDinoContentListing: ConstraintLayout? = null
    var tabLayout: TabLayout? = null
    var vpDownload: ViewPager? = null
    /**
     * What loadData passes to JsonExtractor, such as "Movies" or "Seasons".
     */
    var whatToShow = ""
    var deleteAndUpdate = false
    /**
     * Copied into seasonsEpisodes by loadData, so a true value makes the screen list episodes.
     */
    var stopRandomRefresh = false
    /**
     * Last listing progress, from 0 to 100.
     */
    var count = 0
    /**
     * When true, a failed download leaves the row, loader and toast alone in onAsyncDownload; each
     * new download clears it.
     */
    var exit = false
    /**
     * Name of the video being fetched, without ".mp4"; the link observer passes it to
     * MoviesDownload.
     */
    var fileName = ""
    /**
     * Size of that video as the tapped row reported it, passed to MoviesDownload.
     */
    private var videoSizeInMb = 0
    /**
     * True from downloadJsonFiles until endListingDownload. It sends errorMessage to the listing
     * case and lets saveListingFile accept responses.
     */
    private var jsonDownloading = false
    /**
     * Folder that receives the encrypted listing files.
     */
    private var listingPath = ""
    /**
     * Index into listingCodes of the file being fetched, which also equals the count already
     * written.
     */
    private var listingIndex = 0
    /**
     * Key for encrypting listing files. Only saveSecretKey sets it, so saveSecretKey must run
     * before downloadJsonFiles.
     */
    private var listingKey: SecretKey? = null
    /** Movies, then Seasons: the two listing files, as JsonExtractor names them. */
    private val listingCodes = arrayOf("3000", "3001")

    /**
     * Built on first use, so its three observers are added once per activity and follow its
     * lifecycle. Every dataResponse is taken as the next listing file and every linkResponse
     * starts a download. errorMessage goes to the listing case while jsonDownloading is true;
     * otherwise it fails the video download.
     */
    private val contentViewModel by lazy {
        GetContentViewModel(BasicApiService.create(), RxSingleSchedulers()).also { viewModel ->
            viewModel.dataResponse.observe(this) { saveListingFile(it) }
            // Reads fileName, videoSizeInMb and rvContent as they stand when the link arrives;
            // rvContent must be set, or the !! throws.
            viewModel.linkResponse.observe(this) {
                downloadTask4Videos = MoviesDownload(
                    fileName, videoSizeInMb, rvContent!!, this, this, listOfVideoNames, listOfVideoFiles
                )
                // The task stays in downloadTask4Videos while it runs.
                downloadTask4Videos!!.execute(it.url)
            }
            viewModel.errorMessage.observe(this) { message ->
                if (jsonDownloading) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    endListingDownload()
                } else onAsyncDownload("fail", 0, message ?: "")
            }
        }
    }

    /**
     * Each call makes a new random 256-bit AES key; saveSecretKey must follow for the key to be
     * used and kept.
     */
    fun generateSecretKey(): SecretKey? =
        KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

    /**
     * Sets the key for this screen and stores it as Base64 without line breaks under specialKey.
     * apply changes the in-memory preferences at once and writes to disk later.
     */
    fun saveSecretKey(key: SecretKey) {
        listingKey = key
        MyApplication.prefs.edit().putString(
            PreferenceHelper.Key.specialKey, Base64.encodeToString(key.encoded, Base64.NO_WRAP)
        ).apply()
    }

    /**
     * True only between downloadJsonFiles and endListingDownload.
     */
    fun isJsonDownloadingActive() = jsonDownloading

    /**
     * Sets whatToShow first, so a later loadData extracts the listing chosen here.
     */
    fun updateJsonFiles(whatToShow: String, path: String) {
        this.whatToShow = whatToShow
        downloadJsonFiles(path)
    }

    /** Fetches the listing files one after the other; the tabs load once both are written. */
    fun downloadJsonFiles(path: String) {
        listingPath = path
        listingIndex = 0
        jsonDownloading = true
        // The screen receives its own progress through the shared companion reference.
        filesDownloadProgress = this
        // Starts with listingCodes[0]; saveListingFile chains each next fetch.
        fetchListingFile()
    }

    private fun fetchListingFile() = contentViewModel.getfinalUrl(
        "${PreferenceHelper.serverUrl()}listing/${listingCodes[listingIndex]}"
    )

    /** Encrypted as JsonExtractor decrypts: "AES" of "BC", a zero IV of the block size. */
    private fun saveListingFile(body: ResponseBody) {
        // Drops a response that arrives after the fetch ended or while the screen is closing, so
        // no file is written once the screen has left, as the back-press test checks.
        if (!jsonDownloading || isFinishing) return
        // The whole response is encrypted in memory with listingKey in one doFinal.
        val cipher = Cipher.getInstance("AES", "BC")
        cipher.init(Cipher.ENCRYPT_MODE, listingKey, IvParameterSpec(ByteArray(cipher.blockSize)))
        val encrypted = cipher.doFinal(body.bytes())
        // writeBytes replaces any earlier file of the same code.
        File("$listingPath/Meta\$\$%${listingCodes[listingIndex]}%**lassan((((Data)))).acc").writeBytes(encrypted)
        // With two codes the progress reported is 50 and then 100. The next fetch starts only
        // after the previous file is written, so the files arrive strictly in order.
        listingIndex++
        filesDownloadProgress?.onProgress(listingIndex * 100 / listingCodes.size)
        if (listingIndex < listingCodes.size) fetchListingFile()
    }

    /**
     * Any value below 100 only updates the text and bar, e.g. 50 shows "50%". Exactly 100 ends the
     * listing download and builds the tabs.
     */
    override fun onProgress(progress: Int) {
        count = progress
        progressTxt?.text = "$count%"
        circularProgresssBar?.progress = count
        if (count == 100) {
            endListingDownload()
            loadFragments()
        }
    }

    /**
     * Runs on success and on a listing error; clearing the flag sends later errors to the video
     * path.
     */
    private fun endListingDownload() {
        jsonDownloading = false
        circularProgresssBar?.visibility = View.GONE
        progressTxt?.visibility = View.GONE
    }

    /** One tab a language; the episodes of a season open on the language they were picked in. */
    fun loadFragments() {
        // Makes a new adapter on each call. Position 0 is English and any other position is Hindi,
        // matching the argument LanguageFragment reads.
        vpDownload!!.adapter = object : FragmentPagerAdapter(
            supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount() = 2
            override fun getItem(position: Int) = LanguageFragment.newInstance(position)
            override fun getPageTitle(position: Int) = if (position == 0) "English" else "Hindi"
        }
        // The tabs take their titles from getPageTitle.
        tabLayout!!.setupWithViewPager(vpDownload)
        // Set after the tabs are wired so the tab row follows; any language extra other than
        // "hindi" opens English.
        vpDownload!!.currentItem = if (intent.getStringExtra("language") == "hindi") 1 else 0
    }

    /**
     * Expects whatToShow, languageSelected and, for episodes, seasonPosition to be set already.
     * JsonExtractor is handed this screen, which implements StingBuilderListener.
     */
    fun loadData() {
        // The flag is shared by all screens; the shown one tells whether it lists episodes.
        seasonsEpisodes = stopRandomRefresh
        JsonExtractor(this, this).startExtracting(whatToShow)
    }

    /**
     * Parses one generation, marks rows whose video is already in filesDir, then picks one of six
     * adapters and sets it on rvContent.
     */
    override fun onBuildingString(data: String, generation: String) {
        // The companion listeners now point at this screen, so anything calling through them
        // reaches it.
        episodesListener = this
        episodesDeleteListener = this
        // Any generation other than "Movies" is parsed as seasons with episodes.
        if (generation == "Movies") modelData = Gson().fromJson(data, MoviesDataResponseModel::class.java)
        else modelDataSPE = Gson().fromJson(data, SeasonsPlusEpisodesData::class.java)
        // Rows are marked before the adapter is built, so a stored video shows as complete at
        // once; season lists have no files and are skipped. For example, "Sky Tournament" is
        // marked when filesDir holds "Sky Tournament.mp4".
        if (generation == "Movies" || seasonsEpisodes) shownRows().forEachIndexed { position, row ->
            if (File(filesDir, "${rowName(row)}.mp4").exists()) markRow(position, 100, true)
        }
        val english = languageSelected == "english"
        val loader = seasonsListLoader!!
        val movies = modelData?.moviesData
        val seasons = modelDataSPE?.seasonsData
        // Cases are tried in order. Generation "Seasons" with seasonsEpisodes false and
        // languageSelected "hindi" falls to SeasonsAdapterHindi; with seasonsEpisodes true it
        // gives EpisodesAdapterHindi for seasonPosition.
        val adapter: RecyclerView.Adapter<*> = when {
            generation == "Movies" && english -> MoviesAdapterEnglish(movies!!.englishMovies, this, loader, this, this)
                .also { moviesAdapterEnglish = it }
            generation == "Movies" -> MoviesAdapterHindi(movies!!.hindiMovies, this, loader, this, this)
                .also { moviesAdapterHindi = it }
            !seasonsEpisodes && english -> SeasonsAdapterEnglish(seasons!!.seasonEnglish, this, loader, "english")
            !seasonsEpisodes -> SeasonsAdapterHindi(seasons!!.seasonHindi, this, loader, "hindi")
            english -> EpisodesAdapterEnglish(
                seasons!!.seasonEnglish[seasonPosition!!].episodesDataEnglish, this, loader, this, this
            ).also { episodeAdapterEnglish = it }
            else -> EpisodesAdapterHindi(
                seasons!!.seasonHindi[seasonPosition!!].episodesDataHindi, this, loader, this, this
            ).also { episodeAdapterHindi = it }
        }
        // The loader is made visible here and is not hidden anywhere in this class.
        loader.visibility = View.VISIBLE
        rvContent?.adapter = adapter
        // Three English movies, for example, give "(3)".
        if (showCount) titleCount?.text = "(${adapter.itemCount})"
    }

    /** The movies or episodes of the shown language. */
    private fun shownRows(): List<Any> {
        // For movies the list depends only on the language; for episodes it also depends on
        // seasonPosition. markRow edits these rows in place, and the adapters are built on the
        // same model lists.
        val english = languageSelected == "english"
        return when {
            !seasonsEpisodes -> modelData!!.moviesData.let { if (english) it.englishMovies else it.hindiMovies }
            english -> modelDataSPE!!.seasonsData.seasonEnglish[seasonPosition!!].episodesDataEnglish
            else -> modelDataSPE!!.seasonsData.seasonHindi[seasonPosition!!].episodesDataHindi
        }
    }

    /**
     * The file name stem of a row; rows of any other type yield no usable name.
     */
    private fun rowName(row: Any) = when (row) {
        is EnglishMovy -> row.name
        is HindiMovy -> row.name
        is EpisodesDataEnglish -> row.name
        is EpisodesDataHindi -> row.name
        else -> ""
    }

    /**
     * Sets progress and active state on the row at position in shownRows, leaving rows of other
     * types unchanged. Callers refresh the adapter themselves.
     */
    private fun markRow(position: Int, progress: Int, active: Boolean) {
        when (val row = shownRows()[position]) {
            is EnglishMovy -> { row.loadingProgress = progress; row.showActive = active }
            is HindiMovy -> { row.loadingProgress = progress; row.showActive = active }
            is EpisodesDataEnglish -> { row.loadingProgress = progress; row.showActive = active }
            is EpisodesDataHindi -> { row.loadingProgress = progress; row.showActive = active }
        }
    }

    /** Plays a video that is already there; else resolves its link, then downloads it. */
    override fun onEpisodeClickItem(name: String, videoUrl: String, sizeInMb: Int, position: Int) {
        // A tap while a download runs is ignored, even one that would only play a stored file.
        if (downloadActive) return
        // Set before the file check so the link observer and onAsyncDownload know the row and
        // name.
        epiPosition = position
        fileName = name
        val video = File(filesDir, "$name.mp4")
        if (video.exists()) {
            // The player gets a file Uri of the stored copy as the VideoUrl extra.
            startActivity(Intent(this, ExoVideoPlayer::class.java).putExtra("VideoUrl", Uri.fromFile(video).toString()))
            return
        }
        // From here until onAsyncDownload, further taps are ignored.
        downloadActive = true
        exit = false
        videoSizeInMb = sizeInMb
        moviesGiliLoader?.visibility = View.VISIBLE
        // Posts {"url": videoUrl} to serverUrl plus "api/link" with Accept set to
        // application/json. The direct link returns through linkResponse; an error arrives through
        // errorMessage, which, with no listing fetch running, calls onAsyncDownload("fail").
        contentViewModel.hitUrlToRectifyDigibox(
            "${PreferenceHelper.serverUrl()}api/link", "application/json", hashMapOf<String, Any>("url" to videoUrl)
        )
    }

    /**
     * Removes videoName.mp4 from filesDir and clears that row's progress and active state.
     */
    override fun onDelete(videoName: String, position: Int) {
        File(filesDir, "$videoName.mp4").delete()
        markRow(position, 0, false)
        rvContent?.adapter?.notifyDataSetChanged()
    }

    /** MoviesDownload may call from its background thread. */
    override fun onAsyncDownload(status: String, progress: Int, message: String) = runOnUiThread {
        // Any status ends the download, so taps work again.
        downloadActive = false
        // Only for a status other than "complete" with exit unset: hides the loader, resets the
        // row at epiPosition and shows a fixed text rather than message.
        if (status != "complete" && !exit) {
            moviesGiliLoader?.visibility = View.GONE
            markRow(epiPosition!!, 0, false)
            rvContent?.adapter?.notifyDataSetChanged()
            Toast.makeText(this, "Download failed, please try again", Toast.LENGTH_LONG).show()
        }
    }

    /** Loads the listing screen's interstitial; with show, it is shown once loaded. */
    fun loadFBAds(show: Boolean) {
        // Does nothing while no interstitial is set.
        val ad = contentListingFbInterstitialAd ?: return
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(ad: Ad?) {
                // restrictsADS is read when the ad finishes loading, not when loading starts.
                if (show && !restrictsADS) contentListingFbInterstitialAd?.show()
            }

            // Closing the ad hides clDinoContentListing; a failed load leaves it as it is, since
            // onError does nothing.
            override fun onInterstitialDismissed(ad: Ad?) {
                clDinoContentListing?.visibility = View.GONE
            }

            override fun onInterstitialDisplayed(ad: Ad?) {}
            override fun onError(ad: Ad?, adError: AdError) {}
            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        }).build())
    }

    /**
     * All four image requests end here: a bitmap loaded by Glide bound to ctx's lifecycle, with a
     * null listener meaning no callback.
     */
    fun getImageRequest4Episodes(url: String, ctx: Context, view: ImageView, listener: RequestListener<Bitmap>?) {
        Glide.with(ctx).asBitmap().load(url).listener(listener).into(view)
    }

    fun getImageRequest4EpisodesWithoutListener(url: String, ctx: Context, view: ImageView) =
        getImageRequest4Episodes(url, ctx, view, null)

    fun getImageRequest4Seasons(url: String, ctx: Context, view: ImageView, listener: RequestListener<Bitmap>) =
        getImageRequest4Episodes(url, ctx, view, listener)

    fun getImageRequest4SeasonsWithoutListener(url: String, ctx: Context, view: ImageView) =
        getImageRequest4Episodes(url, ctx, view, null)
}
