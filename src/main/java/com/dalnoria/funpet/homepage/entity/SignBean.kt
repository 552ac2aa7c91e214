/*
 * Wraps a single url string, which stays empty until set.
 */
package com.dalnoria.funpet.homepage.entity

class SignBean {

    var url: String

    constructor() {
        this.url = ""
    }

}
