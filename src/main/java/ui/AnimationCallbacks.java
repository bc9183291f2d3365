/*
 * Animation listener that shows an ActionBarContextView when an animation starts and, if it ends
 * without a cancel, applies animationId as the view's visibility. onStart clears cancelled and
 * onCancel sets it, so a cancel between start and end suppresses the final change. onStart and
 * onEnd cast target, so only the ActionBarContextView constructor gives them a usable target.
 */
package ui;

import anim.AnimationListener;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

public final class AnimationCallbacks implements AnimationListener {

    public int animationId;
    public boolean cancelled;
    public final Object target;

    public AnimationCallbacks(MessageDigest digest, int animationId) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.target = digest;
        this.animationId = animationId;
    }

    public AnimationCallbacks(FloatingActionButton target) {
        this.cancelled = false;
        this.animationId = 0;
        this.target = target;
    }

    /**
     * animationId stays at its default 0, equal to View.VISIBLE, so onEnd keeps the view visible
     * unless the field is changed, for example to 8 (View.GONE).
     */
    public AnimationCallbacks(ActionBarContextView target) {
        this.target = target;
        this.cancelled = false;
    }

    @Override  // anim.AnimationListener
    public void onCancel() {
        this.cancelled = true;
    }

    @Override  // anim.AnimationListener
    public void onStart() {
        ((ActionBarContextView)this.target).setVisibility(View.VISIBLE);
        this.cancelled = false;
    }

    @Override  // anim.AnimationListener
    public void onEnd() {
        if(this.cancelled) {
            return;
        }

        ActionBarContextView target = (ActionBarContextView)this.target;
        // The view takes the stored animationId as its final visibility.
        target.setVisibility(this.animationId);
    }
}
