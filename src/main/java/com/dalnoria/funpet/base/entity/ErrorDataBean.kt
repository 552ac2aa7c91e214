/*
 * Model carrying an error message, which is an empty string until set.
 */
package com.dalnoria.funpet.base.entity

class ErrorDataBean : BaseModel() {

    var message: String = ""
}
