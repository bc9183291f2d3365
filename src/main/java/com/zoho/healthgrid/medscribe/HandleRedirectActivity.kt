/*
 * Handles an incoming intent whose data URI may be a sign-in redirect. When the URI's scheme test
 * passes, it hands the redirect to the accounts SDK's handleRedirection. It closes itself on every
 * path, even if the SDK throws.
 */
package com.zoho.healthgrid.medscribe

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK


class HandleRedirectActivity : AppCompatActivity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val uri = intent?.data
        if (uri != null && uri.scheme.equals("medscribe", ignoreCase = true)) {
            // Hand the sign-in redirect to the accounts SDK; failures are ignored
            try {
                IAMOAuth2SDK.getInstance(this).handleRedirection(this)
            } catch (e: Exception) {
            }
            // Returning right after finish keeps the fall-through finish below from running a
            // second time.
            finish()
            return
        }
        finish()
    }
}
