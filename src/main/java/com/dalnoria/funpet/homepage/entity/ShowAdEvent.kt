package com.dalnoria.funpet.homepage.entity

/**
 * Posted when a voice finishes playing; isTranslate marks a translator voice.
 */
class ShowAdEvent(val isTranslate: Boolean)
