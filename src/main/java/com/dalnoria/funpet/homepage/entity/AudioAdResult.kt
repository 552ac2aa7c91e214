package com.dalnoria.funpet.homepage.entity

/**
 * getAudioAd answer: code "10000" on success, data is the count for the asked type.
 */
class AudioAdResult {
    var code: String = ""
    var data: Int = 0
}
