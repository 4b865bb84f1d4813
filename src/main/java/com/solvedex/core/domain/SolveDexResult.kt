package com.solvedex.core.domain

import com.solvedex.core.exception.SolveDexException
import com.solvedex.core.network.entity.SolveDexResponseCode

/**
 * Failure carries only a code; getOrThrow wraps it in SolveDexException for callers that need one.
 */
sealed class SolveDexResult<out T> {
    data class Success<out T>(val code: SolveDexResponseCode, val data: T) : SolveDexResult<T>()
    data class Failure(val code: SolveDexResponseCode) : SolveDexResult<Nothing>()

    /** The data, or null on a failure. */
    fun get(): T? = (this as? Success)?.data

    /** The data; a failure throws SolveDexException with its code. */
    fun getOrThrow(): T = when (this) {
        is Success -> data
        is Failure -> throw SolveDexException(code)
    }
}
