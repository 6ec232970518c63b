/*
 * Matches the captcha check path but builds no page, so nothing is shown.
 */
package com.selretor.loco2.navigation

import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity

class CaptchaRoute : Route {
    override fun buildPage(globals: Globals, activity: MainActivity) = null
}
