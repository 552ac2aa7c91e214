package com.dalnoria.funpet.homepage.entity

/**
 * 百科内容
 **/
data class EncyclopediaContentBean(
        val create_at: String,
        val delete_at: String,
        val id: String,
        val menu_id: String,
        val title: String,
        val url: String,
        val weight: String
)
