/*
 * Runs Google native sign-in through Credential Manager and reports every outcome to the shared
 * IAMOAuth2SDKImpl.googleNativeSIgnInCallback. doSignInSignOut is the entry point. It sets
 * clientId and credentialManager, clears any earlier Google credential state, and then signIn
 * requests a Google ID token credential. handleSignIn turns that credential into an authorization
 * request. A granted server auth code is passed to AccountsHandler, and otherwise the user is sent
 * to a consent screen. Credential errors other than cancellation fall back to the SDK's Google IdP
 * login screen through handleGoogleIdpLogin.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity

import androidx.activity.result.IntentSenderRequest
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.zoho.accounts.zohoaccounts.constants.IDPProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch

/**
 * The activity is used as the context for Credential Manager and the authorization client, and it
 * also hosts the consent screen. googleClientId is copied into clientId only by doSignInSignOut.
 */
class GoogleSignInActivity(val activity: Activity, val googleClientId : String) {
    /**
     * This must be assigned before signIn runs. doSignInSignOut always creates it, and signOut
     * creates it only when it is still unset.
     */
    private lateinit var credentialManager : CredentialManager
    private var clientId : String? = null
    /**
     * This is the request code passed to startIntentSenderForResult, so the consent result comes
     * back through the host activity's onActivityResult with this code.
     */
    private val requestAuth = 1099
    /**
     * This is the fallback path. When no callback is registered it does nothing, so no login
     * screen is shown.
     */
    private fun handleGoogleIdpLogin(){
        if(IAMOAuth2SDKImpl.googleNativeSIgnInCallback != null){
            val iamoAuth2SDK = IAMOAuth2SDK.getInstance(activity)
            // Forwards the IdP login outcome to the native Google sign-in callback
            val internalCallback = object : IAMTokenCallback() {
                override fun onTokenFetchInitiated() {
                    IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchInitiated()
                }

                override fun onTokenFetchComplete(iamToken: IAMToken?) {
                    IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchComplete(iamToken)
                }

                override fun onTokenFetchFailed(errorCode: IAMErrorCodes?) {
                    IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchFailed(errorCode)
                }
            }
            iamoAuth2SDK.presentIdpLoginScreen(activity,internalCallback,IDPProvider.GOOGLE)
        }
    }
    private fun handleSignIn(result: GetCredentialResponse) {
        // Handle the successfully returned credential.
        val credential = result.credential

        when (credential) {

            // GoogleIdToken credential
            is CustomCredential -> {
                // Authorization goes ahead only for a custom credential of the Google ID token
                // type.
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    // Only the profile scope is requested. requestOfflineAccess asks for a server
                    // auth code issued for clientId.
                    val requestedScopes = listOf(Scope(Scopes.PROFILE))
                    val request =
                        AuthorizationRequest.builder()
                            .setRequestedScopes(requestedScopes)
                            .requestOfflineAccess(clientId ?: "")
                            .build()

                    Identity.getAuthorizationClient(activity)
                        .authorize(request)
                        .addOnSuccessListener { result ->
                            if (result.hasResolution()) {
                                // Access needs to be granted by the user
                                val pendingIntent = result.pendingIntent
                                if (pendingIntent != null) {
                                    // The consent UI is started from the host activity, so its
                                    // outcome is handled there and not in this class.
                                    val intentSender = pendingIntent.intentSender ?: return@addOnSuccessListener
                                    val intentSenderRequest =
                                        IntentSenderRequest.Builder(intentSender).build()
                                    activity.startIntentSenderForResult(
                                        intentSender,
                                        requestAuth,
                                        null,
                                        0,
                                        0,
                                        0
                                    )
                                }
                            } else {
                                // Access already granted, continue with user action
                                val authCode = result.serverAuthCode
                                // AccountsHandler receives the callback directly and exchanges the
                                // server auth code for IAM tokens.
                                if (authCode != null) {
                                    AccountsHandler.getInstance(activity).getAuthTokenForGoogleNative(
                                        activity,
                                        IAMOAuth2SDKImpl.googleNativeSIgnInCallback,
                                        authCode
                                    )
                                } else {
                                    IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchFailed(
                                        IAMErrorCodes.google_sign_in_failed
                                    )
                                }

                            }
                        }
                        .addOnFailureListener {
                            // If the authorization request itself fails, this is reported as
                            // google_sign_in_failed.
                            IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchFailed(IAMErrorCodes.google_sign_in_failed)
                        }
                }
            }

            else -> {
                // Any other credential type is treated as a failed sign-in.
                IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchFailed(
                    IAMErrorCodes.google_sign_in_failed
                )
            }
        }
    }

    private fun signIn(){
        // clientId!! throws if doSignInSignOut has not assigned clientId first. That method sets
        // it before it calls signIn.
        val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder().setServerClientId(clientId!!).build()

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        // getCredential is a suspend call that shows system UI, so it is launched on the main
        // dispatcher.
        CoroutineScope(Main).launch {
            try {
                val result = credentialManager.getCredential(
                    activity,
                    request
                )
                handleSignIn(result)
            } catch (e: GetCredentialException) {
                // Credential Manager errors are sorted first, into cancellation or the fallback.
                handleGoogleSignInErrors(e)
            }catch (e: Exception){
                // Any other exception skips straight to the IdP login fallback.
                handleGoogleIdpLogin()
            }
        }
    }

    private suspend fun signOut(){
        // This guard lets signOut run even when credentialManager has not been created yet.
        if(!::credentialManager.isInitialized) credentialManager = CredentialManager.create(activity)
        credentialManager.clearCredentialState(ClearCredentialStateRequest())
    }

    internal fun doSignInSignOut() {
        clientId = googleClientId
        credentialManager = CredentialManager.create(activity)
        // If a Google account is already signed in, the stored credential state is cleared first.
        // Both steps run in one coroutine, so signIn starts only after signOut returns; a failed
        // clear is reported as google_sign_in_failed.
        val googleSignInAccount: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(activity)
        // A null result means no Google account was signed in before, so there is no state to
        // clear.
        if(googleSignInAccount==null){
            signIn()
        }else CoroutineScope(Main).launch {
            try {
                signOut()
            } catch (e: Exception) {
                IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchFailed(IAMErrorCodes.google_sign_in_failed)
                return@launch
            }
            signIn()
        }

    }

    /**
     * Cancellation is reported to the callback as user_cancelled with the exception attached as
     * its trace. Every other GetCredentialException falls back to the IdP login screen.
     */
    fun handleGoogleSignInErrors(e: GetCredentialException) {
        if(e is GetCredentialCancellationException){
            IAMErrorCodes.user_cancelled.setTrace(e)
            IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchFailed(IAMErrorCodes.user_cancelled)
        }else{
            handleGoogleIdpLogin()
        }
    }

}
