/*
 * Keeps diagnostic text behind two locks, one for each collection, and copies it into fresh
 * DiagnosticInfoItem lists that callers can walk without holding a lock.
 */
package app.feedback.shake

import java.util.ArrayList

import app.feedback.model.DiagnosticInfoItem

internal object DiagnosticInfo {
    val listLock = Any()
    val mapLock = Any()

    val pendingInfoList = arrayListOf<String>()
    val diagnosticInfoMap = hashMapOf<String, ArrayList<String>>()

    /**
     * Each key becomes a header item (true) followed by its values (false); e.g. {"Net": ["up"]}
     * gives Net/true, then up/false. Key order follows the HashMap.
     */
    fun getDiagnosticInfoEntries(): ArrayList<DiagnosticInfoItem> {
        val result = arrayListOf<DiagnosticInfoItem>()
        synchronized(mapLock) {
            diagnosticInfoMap.forEach { (key, value) ->
                result.add(DiagnosticInfoItem(key, true))
                value.forEach { result.add(DiagnosticInfoItem(it, false)) }
            }
        }
        return result
    }

    fun getPendingDiagnosticInfo(): ArrayList<DiagnosticInfoItem> {
        val result = arrayListOf<DiagnosticInfoItem>()
        synchronized(listLock) {
            pendingInfoList.forEach { result.add(DiagnosticInfoItem(it, false)) }
        }
        return result
    }
}
