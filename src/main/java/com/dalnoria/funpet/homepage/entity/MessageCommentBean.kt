/*
 * Holds one comment message record: time, text, parent and root ids, read flag, type and the
 * commenting user, with string and user fields starting non-null.
 */
package com.dalnoria.funpet.homepage.entity

class MessageCommentBean {
    var create_at: String
    var id: Int = 0
    var comment: String
    var parent_id: Int = 0
    var is_readed: Boolean = false
    var root_id: Int = 0
    var comment_type: Int = 0
    var comment_user: PostCreator

    constructor() {
        this.create_at = ""
        this.comment = ""
        this.comment_user = PostCreator()
    }

    fun setIs_readed(is_readed: Boolean) {
        this.is_readed = is_readed
    }

}
