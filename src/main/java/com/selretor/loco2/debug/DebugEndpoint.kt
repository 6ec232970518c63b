/*
 * Lists the server targets for debug settings; they are saved by name, so renaming one resets
 * stored choices.
 */
package com.selretor.loco2.debug

enum class DebugEndpoint {
    PRODUCTION,
    STAGING,
    CUSTOM
}
