/*
 * Payment options, each paired with the Spanish label held in value.
 */
package com.dranonor.taxislibres.main.mainkt

enum class PaymentMethod(val value: String) {
    CASH ("EFECTIVO"),
    CARD ("TARJETA"),
    VOUCHER ("VALE")
}
