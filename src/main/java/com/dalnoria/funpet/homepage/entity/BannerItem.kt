package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

/**
 * 描述：首页banner
 **/
class BannerItem() : BaseModel() {

    //banner id
    var id: String = "0"

    //banner 链接
    var banner_url: String = ""

    //图片
    var banner_image_url: String = ""

    val isLocal: Boolean get() = banner_image_url.startsWith("res://") //是否为本地图记

    //标题
    var title: String = ""

    /**
     * Sets only the image URL; id stays "0" and the other fields stay empty.
     */
    constructor(url: String) : this() {
        banner_image_url = url
    }

}
