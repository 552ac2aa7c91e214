/*
 * Holds one article's numeric id, title, image and content URL, with empty or zero defaults.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel

/**
 * 描述：文章
 **/
class ArticleBean : BaseModel() {
    var id: Int = 0
    var title: String = ""
    var image: String = ""
    var content_url: String = ""
}
