/*
 * Names overlay slots; requesting a page for an occupied slot replaces it.
 */
package com.selretor.loco2.navigation

enum class Overlay {
    AGE_REQUIREMENTS,
    AUTH,
    CHECKOUT,
    CURRENT_TRIP,
    EXTERNAL_PAYMENT,
    DEBUG,
    HELP,
    LEGALS,
    ORDER_EXCHANGE,
    ORDER_SHARE,
    TRAIN_STOPS
}
