/*
 * Resumes EngagementRepository.syncAll after a suspension: invokeSuspend stores the incoming
 * result in resumeValue, sets the sign bit of resumeLabel, and calls syncAll again with this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.engagement

import kotlin.coroutines.jvm.internal.ContinuationImpl

class EngagementSyncContinuation(private val repository: EngagementRepository, completion: ContinuationImpl) :
    ContinuationImpl(completion) {
    var result: Any? = null
    var resumeValue: Any? = null
    var resumeLabel: Int = 0
    var resumeCount: Int = 0
    override fun invokeSuspend(result: Any?): Any? {
        this.resumeValue = result
        this.resumeLabel = resumeLabel or Int.MIN_VALUE
        return EngagementRepository.syncAll(repository, 0, this)
    }
}
