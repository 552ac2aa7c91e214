/*
 * Holds a payment result as a status code, a user id and an order id that starts empty.
 */
package com.dalnoria.funpet.homepage.entity

class PaymentRes {

    var status: Int = 0
    var userId: Int = 0
    var orderId: String

    constructor() {
        this.orderId = ""
    }
}
