/*
 * Stand-in (README: Stand-ins): coil's image target (onLoadStarted, onErrorDrawable and onPhotoLoaded are its onStart, onError and onSuccess).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package targets

import android.graphics.drawable.Drawable

interface DrawableTarget : coil.target.Target {
    fun onLoadStarted(drawable: Drawable?)
    fun onErrorDrawable(drawable: Drawable?)
    fun onPhotoLoaded(drawable: Drawable?)

    override fun onStart(placeholder: Drawable?) = onLoadStarted(placeholder)
    override fun onError(error: Drawable?) = onErrorDrawable(error)
    override fun onSuccess(result: Drawable) = onPhotoLoaded(result)
}
