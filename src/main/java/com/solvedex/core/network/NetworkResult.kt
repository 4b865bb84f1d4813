package com.solvedex.core.network

import com.solvedex.core.exception.SolveDexAPIException
import com.solvedex.core.exception.SolveDexException
import com.solvedex.core.network.entity.SolveDexResponseCode

/**
 * Keeps a failure body apart from having no body at all; T is invariant, so each case is rebuilt
 * with the same T.
 */
sealed interface NetworkResult<T>

/** The server answered with a body. */
data class Success<T>(val data: T) : NetworkResult<T>

/** The server answered with a body that reports a failure. */
data class ErrorSolveDexResult<T>(val data: T) : NetworkResult<T>

/** No usable answer: the call failed or its body was missing. */
data class ErrorNetworkResult<T>(val throwable: Throwable) : NetworkResult<T>

/** Every body of the SDK's servers carries its result code. */
interface SolveDexResponse {
    /**
     * Only SolveDexResponseCode.Success counts as success; any other code, negative ones included,
     * makes a failure.
     */
    val code: SolveDexResponseCode
}

/**
 * A body whose code is not Success becomes ErrorSolveDexResult; a missing body or an HTTP error with no code
 * becomes an ErrorNetworkResult with SolveDexAPIException, so its code reaches the caller.
 */
fun <T : SolveDexResponse> NetworkResult<T>.toSolveDexResponse(): NetworkResult<T> = when (this) {
    is Success -> if (data.code == SolveDexResponseCode.Success) this else ErrorSolveDexResult(data)
    is ErrorNetworkResult -> (throwable as? SolveDexException)
        ?.let { ErrorNetworkResult(SolveDexAPIException(it.responseCode)) } ?: this
    is ErrorSolveDexResult -> this
}
