/*
 * Holds two string lists, voiceList and voiceDataList, both starting empty.
 */
package com.dalnoria.funpet.homepage.entity

class VoiceItem {

    var voiceList: MutableList<String>
    var voiceDataList: MutableList<String>

    constructor() {
        this.voiceList = ArrayList()
        this.voiceDataList = ArrayList()
    }
}
