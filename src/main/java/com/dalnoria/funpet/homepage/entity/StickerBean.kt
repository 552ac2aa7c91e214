/*
 * Describes one sticker by its image URL, menu id string and numeric id.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class StickerBean : BaseModel {

    var image_url: String
    var menu_id: String
    var id: Int = 0

    constructor() : super() {
        this.image_url = ""
        this.menu_id = ""
    }
}
