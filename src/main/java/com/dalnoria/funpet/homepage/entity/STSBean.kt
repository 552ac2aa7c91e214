/*
 * Carries temporary access credentials, namely key id, key secret, security token and expiration
 * text, all empty until filled in.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

class STSBean : BaseModel {

    var accessKeySecret: String
    var accessKeyId: String
    var securityToken: String
    var expiration: String

    constructor() : super() {
        this.accessKeySecret = ""
        this.accessKeyId = ""
        this.securityToken = ""
        this.expiration = ""
    }
}
