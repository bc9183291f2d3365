/*
 * Stand-in (README: Stand-ins) for the sign-in SDK's account-lock listener.
 */
package auth

interface AuthListener {
    fun onAuthenticationFailure(code: Int, message: String)
    fun onAuthenticationSuccess()
}
