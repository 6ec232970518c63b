/*
 * Three outcomes of a navigation decision; the enum holds no logic.
 */
package com.selretor.loco2.web_view

enum class WebNavigationPolicy {
    ALLOW,
    CANCEL,
    DISPATCH
}
