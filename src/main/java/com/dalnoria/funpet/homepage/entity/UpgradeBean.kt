/*
 * Holds upgrade data: a url, a status code, an ad_open flag and a nested ActivityBean that is
 * created non-null.
 */
package com.dalnoria.funpet.homepage.entity

class UpgradeBean {

    var url: String
    var status: Int = 0
    var ad_open: Boolean = false
    var activity: ActivityBean

    constructor() {
        this.url = ""
        this.activity = ActivityBean()
    }
}
