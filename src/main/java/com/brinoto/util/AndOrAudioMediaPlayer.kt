/*
 * Plays one audio Uri through an ExoPlayer SimpleExoPlayer built in the constructor. setDataSource
 * stores the Uri, prepareAsync builds a progressive source from it and prepares the player, and
 * start and pause only flip playWhenReady. The class listens to its own player and turns state
 * changes into callbacks: READY while paused reaches the prepared listener, and ENDED while
 * playing reaches the completion listener. setLooping and the listeners belong before
 * prepareAsync, because repeat mode is read there.
 */
package com.brinoto.util

import android.net.Uri
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class AndOrAudioMediaPlayer(val mContext: AppCompatActivity): LifecycleObserver, AndOrPlayerListener {

    /**
     * Zero from construction until release copies the player's last position into it.
     */
    private var playbackPosition: Long? = null
    private var player: SimpleExoPlayer? = null
    private var uri: Uri? = null
    private var onCompletionListener: OnCompletionListener? = null
    /**
     * Read by prepareAsync for the repeat mode and by the READY branch to drop the prepared
     * listener after one call.
     */
    private var isLooping: Boolean = false
    private var onPreparedListener: OnPreparedListener? = null
    init {
        playbackPosition  = 0
        initializePlayer()
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // DefaultDataSourceFactory serves file, content, asset and HTTP Uris alike.
        val dataSourceFactory = DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "Brinoto"))
        return ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
    }

    private fun initializePlayer() {
        if (player == null) {
            player = SimpleExoPlayer.Builder(mContext, DefaultRenderersFactory(mContext))
                .setTrackSelector(DefaultTrackSelector()).setLoadControl(DefaultLoadControl())
                .build()
            // Kept false so preparing never starts sound by itself; start() sets it true.
            player?.playWhenReady = false
        }
        player?.addListener(this)
    }

    private fun releaseExoplayer() {
        // Read before release(), while the player can still report it.
        playbackPosition = player?.currentPosition
         player?.release()
    }

     fun getDuration(): Long{
       // Falls back to 0 without a player; ExoPlayer itself reports C.TIME_UNSET while the
       // duration is unknown.
       return player?.duration ?: 0
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    /**
     * Example: prepareAsync with playWhenReady false gives READY/false, so onPrepared fires; after
     * start() the track ends as ENDED/true, so onCompletion fires. A pause right at the end gives
     * ENDED/false and no completion.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_ENDED ->  {
                if(playWhenReady) {
                    onCompletionListener?.onCompletion()

                }
                Log.e("LOG_STATE", "STATE_END:" + playWhenReady)
            }

            Player.STATE_READY ->  {
                if(!playWhenReady) {
                    onPreparedListener?.onPrepared()

                   // When looping, only the first ready state is reported as prepared
                   if(isLooping){
                       onPreparedListener = null
                   }
                }
                Log.e("LOG_STATE", "STATE_READY:" + playWhenReady)
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onSeekProcessed() {
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
    }
    /**
     * Reports the play intent, not actual output: it stays true while buffering and after the
     * track has ended.
     */
    fun isPlaying(): Boolean{
        return player?.playWhenReady ?: false
    }
    fun pause() {
        player?.playWhenReady = false
    }

    fun prepareAsync() {

        // Without setDataSource first, this does nothing and no prepared callback follows.
        if (uri != null) {
            val audioSource = buildMediaSource(uri!!)
            // Repeat-one is applied on each prepare only when setLooping asked for it; isLooping also
            // decides whether later READY states still reach the prepared listener.
            player?.repeatMode = if (isLooping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            player?.prepare(audioSource)
        }

    }

    fun release() {
        releaseExoplayer()
    }

    fun setAudioStreamType(streamType: Int) {
    }

    /**
     * Only the Uri is kept; the context and third argument are not used.
     */
    fun setDataSource(context: AppCompatActivity?, audioPath: Uri, any: Any?) {
        uri = audioPath
    }

    fun setLooping(isLooping: Boolean) {
        this.isLooping = isLooping
    }

    fun setOnCompletionListener(onCompletionListener: OnCompletionListener?) {
        this.onCompletionListener = onCompletionListener
    }

    fun setOnPreparedListener(onPreparedListener: OnPreparedListener?) {
        this.onPreparedListener = onPreparedListener
    }

    /**
     * Only the first argument is applied, as a float gain: setVolume(1, 1) gives 1.0f, full
     * volume, and 0 mutes.
     */
    fun setVolume(byteVolume: Int, intVolume: Int) {
        player?.volume = byteVolume.toFloat()
    }

    fun start() {
        player?.playWhenReady = true
    }

    fun stop() {
        // stop(false) leaves the player idle with its position kept; prepareAsync must run again
        // before start() plays.
        player?.stop(false)
    }


}
