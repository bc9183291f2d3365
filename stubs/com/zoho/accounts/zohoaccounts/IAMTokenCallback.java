/*
 * Stand-in (README: Stand-ins) for the sign-in SDK's token callback. Java, as in the SDK: its
 * subclasses override the methods with both nullable and non-null parameters.
 */
package com.zoho.accounts.zohoaccounts;

public abstract class IAMTokenCallback {
    public abstract void onTokenFetchInitiated();

    public abstract void onTokenFetchComplete(IAMToken token);

    public abstract void onTokenFetchFailed(IAMErrorCodes errorCode);
}
