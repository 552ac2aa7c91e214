package com.dalnoria.funpet.homepage.entity

/**
 * 百科标题
 **/
data class EncyclopediaTitleBean(
        val create_at: String,
        val delete_at: String,
        val id: String,
        val pets_type: String,
        val title: String,
        val weight: String
)
