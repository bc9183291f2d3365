/*
 * Runnable that applies a boolean to one of two targets, chosen by the constructor used. For the
 * activity, true turns on the secure window flag, and false clears it and removes the protection
 * overlay. For the status stream handler, the boolean is sent to the event sink if one is
 * attached.
 */
package app.zennonix.flutter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.zoho.healthgrid.medscribe.MainActivity;

import events.StatusStreamHandler;

import io.flutter.plugin.common.EventChannel;

public final class ViewFlagRunnable implements Runnable {
    /**
     * 0 for the activity constructor and 1 for the status handler; no constructor sets any other
     * value.
     */
    public final int kind;
    public final Object target;
    public final boolean flag;

    public ViewFlagRunnable(StatusStreamHandler handler, boolean flag) {
        this.kind = 1;
        this.target = handler;
        this.flag = flag;
    }

    @Override
    public final void run() {
        ViewGroup parentGroup;
        switch(this.kind) {
            case 0: {
                if(this.flag) {
                    ((MainActivity)this.target).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    return;
                }
                ((MainActivity)this.target).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                // The overlay is detached only when it still has a ViewGroup parent, and the field
                // is cleared either way.
                View overlay = ((MainActivity)this.target).protectionOverlay;
                if(overlay != null) {
                    ViewParent parent = overlay.getParent();
                    if(parent instanceof ViewGroup) {
                        parentGroup = (ViewGroup)parent;
                    }
                    else {
                        parentGroup = null;
                    }
                    if(parentGroup != null) {
                        parentGroup.removeView(overlay);
                    }
                }
                ((MainActivity)this.target).protectionOverlay = null;
                return;
            }
            case 1: {
                EventChannel.EventSink sink = ((StatusStreamHandler)this.target).eventSink;
                if(sink != null) {
                    sink.success(this.flag);
                }
                return;
            }
            default: {
            }
        }
    }

    public ViewFlagRunnable(MainActivity activity, boolean flag) {
        this.kind = 0;
        this.flag = flag;
        this.target = activity;
    }
}
