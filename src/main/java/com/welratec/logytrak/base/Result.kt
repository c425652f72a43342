package com.welratec.logytrak.base

/**
 * The outcome of a view model's call: its data, or the exception that ended it.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>() {
        val message: String
            get() = exception.message.orEmpty()
    }
}
