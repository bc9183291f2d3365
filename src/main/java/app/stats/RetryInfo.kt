/*
 * Holds a row's retry counter and its first and last attempt times, each nullable.
 */
package app.stats

internal data class RetryInfo(
	val retryCount: Int?,
	val firstAttemptTimestamp: Long?,
	val lastAttemptTimestamp: Long?
)
