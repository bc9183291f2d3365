/*
 * Stand-in (README: Stand-ins): a Material button listener interface.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package com.google.android.material.button

interface a_2
