/*
 * Plays the video whose URI string arrives in the VideoUrl extra, starting as soon as it is ready,
 * and frees the player when the screen is destroyed.
 */
package obvaria.badshah.dragonballx.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

import obvaria.badshah.dragonballx.R

class ExoVideoPlayer : AppCompatActivity() {
    var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_video_player)
        player = SimpleExoPlayer.Builder(this).build()
        findViewById<PlayerView>(R.id.playerView).player = player
        // The extra must be present; without it, !! throws during creation.
        player!!.setMediaItem(MediaItem.fromUri(intent.getStringExtra("VideoUrl")!!))
        player!!.prepare()
        player!!.playWhenReady = true
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
