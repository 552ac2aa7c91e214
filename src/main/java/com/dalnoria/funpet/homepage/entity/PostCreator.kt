package com.dalnoria.funpet.homepage.entity

/**
 * Author of a comment.
 */
class PostCreator {
    var id: Int = 0
    var nickname: String = ""
    var avatar: String = ""
}
