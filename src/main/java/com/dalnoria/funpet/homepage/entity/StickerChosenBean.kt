/*
 * Describes a chosen sticker entry: image and thumbnail URLs, menu id, width and height, and a
 * list of StickerBean items that starts empty.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class StickerChosenBean : BaseModel {

    var image_url: String
    var thumbnail: String
    var menu_id: Int = 0
    var stickers: MutableList<StickerBean>
    var id: Int = 0
    var width: Int = 0
    var height: Int = 0

    constructor() : super() {
        this.image_url = ""
        this.thumbnail = ""
        this.stickers = ArrayList()
    }
}
