package app.stats.http

import java.io.IOException

/**
 * Receives the outcome of one request: the response, or the IOException that stopped it.
 */
internal interface ResultCallback {
    fun onSuccess(response: HttpResponse?)

    fun onFailure(e: IOException?)
}
