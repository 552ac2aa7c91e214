/*
 * Plays short MP3 clips from the app's assets through a single MediaPlayer, either a given path or
 * a randomly picked dog or cat voice. Preparation is asynchronous and playback starts once the
 * player is ready. When a clip finishes, the player is released, the registered release listener
 * runs, and a ShowAdEvent carrying the caller's translate flag is posted on the default EventBus.
 */
package com.dalnoria.funpet.utils

import android.content.Context
import android.media.MediaPlayer
import com.dalnoria.funpet.homepage.entity.ShowAdEvent
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.Random

class AudioPlayerUtils constructor(context: Context) {
    var context: Context
    private var mediaPlayer: MediaPlayer? = null
    private var currentPath = ""
    private var onReleaseListener: OnReleaseListener? = null
    /**
     * False whenever no player exists, so the null check must come before isPlaying.
     */
    private val isPlaying: Boolean
        get() = mediaPlayer != null && mediaPlayer!!.isPlaying

    /**
     * "dog" selects 13 clips and any other value selects 11 cat clips; for example nextInt(13)
     * returning 4 plays translate/dog/5.mp3.
     */
    fun playRandomPetVoice(petType: String) {
        val voiceList = ArrayList<String>()
        if (petType == "dog") {
            for (i in 1..13) {
                voiceList.add("translate/dog/" + i + ".mp3")
            }
        } else {
            for (i in 1..11) {
                voiceList.add("translate/cat/" + i + ".mp3")
            }
        }
        val random = Random()
        val index = random.nextInt(voiceList.size)
        playAssetsAudio(voiceList[index], true)
    }

    fun playAssetsAudio(path: String, isTranslate: Boolean) {
        // A playing player is released and nulled, so the next step creates a fresh one; an idle
        // one is reset and reused instead.
        if (isPlaying) {
            release()
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else {
                mediaPlayer?.reset()
            }
            val fd = context.assets.openFd(path)
            mediaPlayer!!.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            fd.close()
            mediaPlayer!!.prepareAsync()
            // The completion callback captures isTranslate, so each clip's event reports the flag
            // it was started with.
            mediaPlayer!!.setOnPreparedListener { mp -> mp!!.start() }
            mediaPlayer!!.setOnCompletionListener { releaseWithListener(isTranslate) }
        } catch (e: IOException) {
            // Only IOException is caught, so a missing asset is logged and nothing plays.
            e.printStackTrace()
        }
    }

    /**
     * Unlike releaseWithListener, this neither notifies the listener nor posts an event.
     */
    fun release() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    fun releaseWithListener(isTranslate: Boolean) {
        releaseWithListener()
        EventBus.getDefault().post(ShowAdEvent(isTranslate))
    }

    /**
     * The listener runs before stop/release. An IllegalStateException from a player in the wrong
     * state is swallowed, so the player is still released and mediaPlayer set to null.
     */
    fun releaseWithListener() {
        if (onReleaseListener != null) {
            onReleaseListener?.onRelease()
        }
        try {
            mediaPlayer?.stop()
        } catch (e: java.lang.IllegalStateException) {
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun setOnReleaseListener(onReleaseListener: OnReleaseListener) {
        this.onReleaseListener = onReleaseListener
    }


    interface OnReleaseListener {
        fun onRelease()
    }

    init {
        this.context = context
    }
}
