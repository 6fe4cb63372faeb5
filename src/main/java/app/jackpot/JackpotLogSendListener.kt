/*
 * Lets a send task report, by its send id, that sending has ended.
 */
package app.jackpot

interface JackpotLogSendListener {
    fun onSendComplete(sendId: Long)
}
