/*
 * Runs the scheduled collect job. onStartJob keeps the job's parameters and submits a
 * JackpotLogSendTask to the shared send executor, with the job id as its send id and this service
 * as its listener. It returns true so the job stays open until onSendComplete calls jobFinished
 * without a reschedule.
 */
package com.navercorp.nng.android.core.jackpot

import android.app.job.JobParameters
import android.app.job.JobService
import app.jackpot.JackpotLogSendListener
import app.jackpot.JackpotLogSendManager
import app.jackpot.JackpotLogSendTask

/**
 * Started by the job scheduler: sends the stored events as one batch, then finishes the job.
 */
class JackpotLogCollectJobService : JobService(), JackpotLogSendListener {

    private var params: JobParameters? = null

    override fun onStartJob(params: JobParameters): Boolean {
        this.params = params
        val task = JackpotLogSendTask(params.jobId.toLong(), JackpotLogSendManager.jackpotLogSender, this)
        JackpotLogSendManager.executor.submit(task)
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning true asks the scheduler to run the job again later.
        return true
    }

    override fun onSendComplete(sendId: Long) {
        jobFinished(params, false)
    }
}
