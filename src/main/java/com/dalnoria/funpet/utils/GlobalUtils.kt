/*
 * Reports user actions for analytics. The event overloads send a named event, with an optional
 * label, to TCAgent through the application context. The eventLog functions and eventTreasureBox
 * build a small map, serialize it to a JSON string with fastjson and post it through
 * RequestHelper.logEvent. Their callbacks are empty, so any server reply and any failure are both
 * discarded. The remaining helpers pass fixed names and labels to the private onEvent overloads.
 */
package com.dalnoria.funpet.utils

import android.app.Activity

import com.alibaba.fastjson.JSONObject
import com.google.gson.JsonObject
import com.dalnoria.funpet.BaseApplication
import com.dalnoria.funpet.net.RequestHelper
import com.tendcloud.tenddata.TCAgent

private fun onEvent(eventName: String, label: String){
}

private fun onEvent(eventName: String){
    Logs.loge("DEBUG", eventName)

}

private fun onEvent(eventName: String, label: String, map: Map<String, String>){
    Logs.loge("DEBUG", eventName)

}

/**
 * Uses BaseApplication.context instead of an Activity, so it can be called from anywhere once the
 * application has started.
 */
fun event(eventName: String){
    TCAgent.onEvent(BaseApplication.context, eventName)
}

fun event(eventName: String, label: String){
    TCAgent.onEvent(BaseApplication.context, eventName, label)
}

/**
 * 选择宠物类别
 */
fun eventEnterChoose(type: String){
    onEvent("选择宠物类别", type)
}

fun eventTranslateBanner(url: String){
    onEvent("Banner点击", url)
}

fun eventTabTranslate(){
    onEvent("底部tab点击", "翻译器")
}

fun eventTabAlbum(){
    onEvent("底部tab点击", "智能相册")
}

fun eventStickerAll(){
    onEvent("查看全部贴纸")
}

fun eventTranslateSwitchCat() {
    event("translator_switchtomeow", "切换至人猫互译")
}

fun eventTranslateSwitchDog() {
    event("translator_switchtowoof", "切换至人狗互译")
}

fun eventTranslateHumanCat() {
    event("translator_humantocat", "人语翻猫语")
}

fun eventTranslateHumanDog() {
    event("translator_humantodog", "人语翻狗语")
}

fun eventTranslateCatHuman() {
    event("translator_cattohuman", "猫语翻人语")
}

fun eventTranslateDogHuman() {
    event("translator_dogtohuman", "狗语翻人语")
}

fun eventPhotoView(source: String){
    onEvent("查看单张照片 " , source)
}

fun eventPhotoEdit(){
    onEvent("点击编辑照片")
}

fun eventEditSave(){
    onEvent("编辑后保存照片")
}

fun eventPhotoPostEdit(){
    onEvent("相册发帖")
}

fun eventTranslationCat() {
    onEvent("底部tab点击", "喵星语")
}

fun eventH5Clipboard(target: String) {
    onEvent("h5访问剪贴板", target)
}

/**
 * Sends a JSON object with keys id and from under the event name sticker; for example, id 7 and
 * from "home" produce id 7 and from "home" in that object.
 */
fun eventLogSticker(activity: Activity, id: Int, from: String) {
    val map = mapOf(Pair("id", id), Pair("from", from))
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, "sticker", json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject> {
        override fun onFail(code: String, msg: String) {

        }

        override fun onData(pData: JsonObject) {

        }

    })
}

/**
 * The whole list goes under the singular key id as a JSON array, so ids [1, 2] becomes an array of
 * two numbers.
 */
fun eventLogDemo(activity: Activity, ids: List<Int> , from: String) {
    val map = mapOf(Pair("id", ids), Pair("from", from))
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, "demo", json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject> {
        override fun onFail(code: String, msg: String) {

        }

        override fun onData(pData: JsonObject) {

        }

    })
}

/**
 * Unlike eventLogDemo, this uses the plural key ids for the list.
 */
fun eventLogStickerSave(activity: Activity, ids: List<Int>) {
    val map = mapOf(Pair("ids", ids))
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, "stickerSave", json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject> {
        override fun onFail(code: String, msg: String) {

        }

        override fun onData(pData: JsonObject) {

        }

    })

}

/**
 * from and to are always sent. Zero for id and an empty url both mean "absent", so those keys are
 * left out. For example, id 0 and url "x" give only from, to and url.
 */
fun eventLogPageSwitch(activity: Activity, from: String, to: String, id: Int, url: String) {
    val map = mutableMapOf<String, Any>(Pair("from", from), Pair("to", to))

    if (id != 0) {
        map["id"] = id
    }

    if (url != "") {
        map["url"] = url
    }

    val json = JSONObject(map)
    RequestHelper.logEvent(activity, "pageSwitch", json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject> {
        override fun onFail(code: String, msg: String) {

        }

        override fun onData(pData: JsonObject) {

        }

    })
}

/**
 * The event name comes from the caller rather than being fixed. A null id is normally dropped by
 * fastjson's default serialization, which leaves an empty object.
 */
fun eventTreasureBox(activity: Activity, eventName: String, id: String?) {

    val map = mapOf(Pair("id", id))
    val json = JSONObject(map)
    RequestHelper.logEvent(activity, eventName, json.toJSONString(), object : RequestHelper.OnDataBack<JsonObject> {
        override fun onFail(code: String, msg: String) {

        }

        override fun onData(pData: JsonObject) {

        }

    })

}

fun eventPopup(){
    onEvent("popup")
}
