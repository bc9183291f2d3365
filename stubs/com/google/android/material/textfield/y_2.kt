/*
 * Stand-in (README: Stand-ins): a Material text-field listener named by DispatchHandler.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package com.google.android.material.textfield

interface y_2
