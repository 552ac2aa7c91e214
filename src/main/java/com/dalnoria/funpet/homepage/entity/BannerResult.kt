package com.dalnoria.funpet.homepage.entity

/**
 * getBanner answer: code "10000" on success, data is the banner list.
 */
class BannerResult {
    var code: String = ""
    var data: MutableList<BannerItem>? = null
}
