/*
 * Describes a sticker group and turns amount, original_amount and revised into price labels and
 * free or paid checks.
 */
package com.dalnoria.funpet.homepage.entity

import com.dalnoria.funpet.base.entity.BaseModel
import com.dalnoria.funpet.utils.AppUtil

class StickerGroupBean : BaseModel {

    var icon_url: String
    var title: String
    var amount: Long = 0
    var original_amount: Long = 0
    var revised: Boolean = false
    var id: Int = 0
    var stickers: MutableList<StickerBean>

    constructor() : super() {
        this.icon_url = ""
        this.title = ""
        this.stickers = ArrayList()
    }

    /**
     * Non-empty only when not revised and both amounts are non-zero, e.g. original_amount 500 and
     * amount 300 give "¥" plus convertIntAmount(500).
     */
    fun getOriginalAmountText(): String {
        return if (revised) {
            ""
        } else if (original_amount == 0L) {
            if (amount == 0L) "" else ""
        } else {
            if (amount == 0L) "" else "¥" + AppUtil.convertIntAmount(original_amount)
        }
    }

    /**
     * Revised gives "已购买"; otherwise amount 0 gives "免费" and any other amount gives "¥" plus its
     * converted value, whatever original_amount is.
     */
    fun getAmountText(): String {
        return if (revised) {
            "已购买"
        } else {
            if (original_amount == 0L)
                if (amount == 0L) "免费" else "¥" + AppUtil.convertIntAmount(amount)
            else
                if (amount == 0L) "免费" else "¥" + AppUtil.convertIntAmount(amount)

        }
    }

    /**
     * True only when both amounts are zero.
     */
    fun isFree(): Boolean {
        return original_amount == 0L && original_amount == amount
    }

    /**
     * True for a priced group now at zero, e.g. 500 and 0.
     */
    fun isNeedPayFree(): Boolean {
        return original_amount != 0L && amount == 0L
    }
}
