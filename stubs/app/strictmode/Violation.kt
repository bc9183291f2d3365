/*
 * The platform's strict-mode violation, under the name DispatchRunnable uses.
 */
package app.strictmode

typealias Violation = android.os.strictmode.Violation
