/*
 * Plays short sounds from app assets or from online URLs through one MediaPlayer that is created
 * on demand, and can pick a random pet sound URL by pet type. Each play call resets the held
 * player, or creates one if it was released, sets the source, prepares asynchronously and starts
 * once prepared. When playback completes, releaseWithListener notifies the registered listener and
 * frees the player, so the next play builds a new one.
 */
package com.example.audioplay

import android.content.Context
import android.media.MediaPlayer
import java.io.IOException

/**
 * 音频播放工具类
 */
class AudioPlayerUtils(var context: Context) {
    private var mediaPlayer: MediaPlayer? = null

    private val catList = mutableListOf(
        "https://res.petsounds.example/sound/translate/cat/1.mp3",
        "https://res.petsounds.example/sound/translate/cat/2.mp3",
        "https://res.petsounds.example/sound/translate/cat/3.mp3",
        "https://res.petsounds.example/sound/translate/cat/4.mp3",
        "https://res.petsounds.example/sound/translate/cat/5.mp3",
        "https://res.petsounds.example/sound/translate/cat/6.mp3",
        "https://res.petsounds.example/sound/translate/cat/7.mp3",
        "https://res.petsounds.example/sound/translate/cat/8.mp3",
        "https://res.petsounds.example/sound/translate/cat/9.mp3",
        "https://res.petsounds.example/sound/translate/cat/10.mp3",
        "https://res.petsounds.example/sound/translate/cat/11.mp3",
    )
    private val dogList = mutableListOf(
        "https://res.petsounds.example/sound/translate/dog/1.mp3",
        "https://res.petsounds.example/sound/translate/dog/2.mp3",
        "https://res.petsounds.example/sound/translate/dog/3.mp3",
        "https://res.petsounds.example/sound/translate/dog/4.mp3",
        "https://res.petsounds.example/sound/translate/dog/5.mp3",
        "https://res.petsounds.example/sound/translate/dog/6.mp3",
        "https://res.petsounds.example/sound/translate/dog/7.mp3",
        "https://res.petsounds.example/sound/translate/dog/8.mp3",
        "https://res.petsounds.example/sound/translate/dog/9.mp3",
        "https://res.petsounds.example/sound/translate/dog/10.mp3",
        "https://res.petsounds.example/sound/translate/dog/11.mp3",
        "https://res.petsounds.example/sound/translate/dog/12.mp3",
        "https://res.petsounds.example/sound/translate/dog/13.mp3",
    )

    /**
     * Type 0 selects the 13 dog URLs and any other value selects the 11 cat URLs. If the random
     * pick equals the last online path, playOnlineAudio ignores it and nothing plays.
     */
    fun playRandomPetVoice(petType: Int) {
        val voiceList = if (petType == 0) dogList else catList
        val randomVoice = voiceList.random()
        playOnlineAudio(randomVoice)
    }

    /**
     * 播放assets中的音频文件
     */
    fun playAssetsAudio(path: String) {
        // An active player is released outright, which leaves mediaPlayer null so the branch below
        // creates a fresh one; an idle player is reset instead.
        if (isPlaying()) release()
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else {
                mediaPlayer?.reset()
            }
            // The asset descriptor gives the offset and length of the file inside the APK, and it
            // is closed once the data source has been set.
            context.assets.openFd(path).apply {
                mediaPlayer?.setDataSource(fileDescriptor, startOffset, length)
                close()
                mediaPlayer?.prepareAsync()
            }
            mediaPlayer?.setOnPreparedListener { it.start() }
            mediaPlayer?.setOnCompletionListener {
                releaseWithListener()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * This holds the last path passed to playOnlineAudio. No release method clears it, so the same
     * URL stays blocked until a different path is played.
     */
    private var currentPath: String = ""
    /**
     * 播放在线音频文件
     */
    fun playOnlineAudio(path: String) {
        // A path equal to currentPath returns early, even when nothing is playing.
        if (currentPath == path) return
        currentPath = path
        if (isPlaying()) release()
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else {
                mediaPlayer?.reset()
            }
            mediaPlayer?.let {
                it.setDataSource(path)
                it.prepareAsync()
            }
            mediaPlayer?.setOnPreparedListener { it.start() }
            mediaPlayer?.setOnCompletionListener {
                releaseWithListener()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 释放资源，关闭播放器
     */
    fun release() {
        // After this runs, isPlaying reports false and the next play call creates a new player.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * 是否正在播放
     */
    private fun isPlaying(): Boolean = mediaPlayer?.isPlaying == true

    /**
     * 带回调的释放
     */
    fun releaseWithListener() {
        // The listener runs before the player is stopped, so it can still observe the player.
        onReleaseListener?.onRelease()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Only one listener is held, and setOnReleaseListener replaces any earlier one.
     */
    private var onReleaseListener: OnReleaseListener? = null

    /**
     * 设置释放监听器
     */
    fun setOnReleaseListener(listener: OnReleaseListener) {
        onReleaseListener = listener
    }

    /**
     * 释放监听器接口
     */
    interface OnReleaseListener {
        fun onRelease()
    }
}
