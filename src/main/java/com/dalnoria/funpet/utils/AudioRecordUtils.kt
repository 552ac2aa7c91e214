/*
 * Samples the microphone on a background thread as 8 kHz mono 16-bit PCM and turns each read
 * buffer into a logarithmic loudness level. The levels are collected in a list that hasEnoughNoise
 * checks for loud readings. A volatile flag starts and stops the read loop, and the recording
 * thread itself stops and releases the recorder and clears mAudioRecord when the loop ends.
 */
package com.dalnoria.funpet.utils

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.util.Collections
import java.util.concurrent.Executors

class AudioRecordUtils {
    /**
     * 采样率
     */
    private val SAMPLE_RATE_IN_HZ = 8000
    /**
     * 缓冲区字节大小
     */
    private val BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

    @Volatile
    private var isGetVoiceRunning: Boolean = false
    private var mAudioRecord: AudioRecord? = null
    /**
     * Synchronized because the recording thread appends to it while hasEnoughNoise copies it on
     * the caller's thread.
     */
    private var noiseList: MutableList<Double> = Collections.synchronizedList(ArrayList())
    private val realNoiseList = ArrayList<Double>()

    fun startRecordNoise() {
        // A call while a recorder still exists does nothing, so a second start during a session is
        // ignored.
        if (mAudioRecord == null) {
            isGetVoiceRunning = true
            getNoiseLevel()
        }
    }

    /**
     * Only clears the flag; the loop finishes its current read, then the thread releases the
     * recorder.
     */
    fun stopRecordNoise() {
        isGetVoiceRunning = false
    }

    private fun getNoiseLevel() {
        val threadExecutor = Executors.newCachedThreadPool()
        threadExecutor.execute {
            // Levels from the previous session are dropped when a new session begins.
            noiseList.clear()
            mAudioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE)
            val audioRecord: AudioRecord = mAudioRecord ?: return@execute
            try {
                audioRecord.startRecording()
            } catch (e: java.lang.IllegalStateException) {
                // If recording cannot start, the loop is skipped and the recorder is still
                // released below.
                isGetVoiceRunning = false
            }
            val buffer = ShortArray(BUFFER_SIZE)

            while (isGetVoiceRunning) {
                val bufferReadResult = audioRecord.read(buffer, 0, BUFFER_SIZE)
                if (bufferReadResult > 0) {
                    var value = 0L
                    for (i in 0 until bufferReadResult) {
                        // Each 16-bit sample squared fits in an Int; the running sum is kept in a
                        // Long.
                        value += (buffer[i] * buffer[i])
                    }
                    // 平方和除以数据总长度，得到音量大小。
                    val dataAverage: Double = (value / bufferReadResult).toDouble()
                    // Example: samples 100 and -300 give sum 100000, integer average 50000, level
                    // 10·log10(50000) ≈ 47.0. An all-zero buffer gives log10(0), which is negative
                    // infinity and never counts as loud.
                    val volume: Double = 10 * Math.log10(dataAverage)
                    noiseList.add(volume)
                    Logs.loge("DEBUG", "分贝值:$volume")
                }
            }
            // mAudioRecord is cleared only here, so a new session can start only after the
            // recorder was released, whether or not it was recording.
            if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    audioRecord.stop()
                } catch (e: java.lang.IllegalStateException) {
                }
            }
            audioRecord.release()
            mAudioRecord = null
        }
    }

    fun hasEnoughNoise(): Boolean {
        var noiseNum = 0
        try {
            realNoiseList.clear()
            // Works on a copy so the loop is not iterating the list the recording thread is
            // writing.
            realNoiseList.addAll(noiseList)
            for (noise in realNoiseList) {
                if (noise > 55) {
                    noiseNum++
                }
            }
        } catch (e: java.lang.Exception) {
        }
        // True only when at least three readings were strictly above 55.
        return noiseNum > 2
    }
}
