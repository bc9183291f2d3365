/*
 * Stand-in (README: Stand-ins): a library internal DispatchRunnable runs under this name, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.insets

import android.view.View

class InsetsState(val view: View)
