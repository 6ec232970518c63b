/*
 * A success-or-failure holder: Ok carries a value, and Err carries an exception.
 */
package com.selretor.loco2.util

sealed class Result<out T> {
    class Ok<T>(val value: T) : Result<T>()
    class Err(val exception: Exception) : Result<Nothing>() {
        constructor(msg: String) : this(RuntimeException(msg))
    }
}
