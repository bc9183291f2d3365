/*
 * Stand-in (README: Stand-ins) for the sign-in SDK's constants: why a token is checked, and the
 * identity providers.
 */
package com.zoho.accounts.zohoaccounts.constants

enum class ForceTokenReason { INVALID_OAUTH_TOKEN }

enum class IDPProvider { GOOGLE }
