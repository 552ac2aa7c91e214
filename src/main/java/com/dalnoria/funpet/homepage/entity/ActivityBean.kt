/*
 * Holds one campaign entry: its image and the link it opens.
 */
package com.dalnoria.funpet.homepage.entity

class ActivityBean {
    var image: String = "" //活动图片
    var url: String = "" //跳转链接
}
