package com.dalnoria.funpet.homepage.entity

/**
 * getAdByVersion answer: code "10000" on success, data tells whether ads are on.
 */
class AdResult {
    var code: String = ""
    var data: Boolean = false
}
