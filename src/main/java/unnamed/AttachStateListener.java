/*
 * Implements one attach-state listener class whose kind byte selects what happens for the object
 * it holds. Kind 0 keeps a ComposeHostStrategy's memory callbacks registered with the application
 * context only while its view is attached, using the strategy's attached flag so registration
 * never doubles. Kinds 1 and 2 take a popup's global layout listener off its tree observer on
 * detach and then remove themselves. Kind 3 disposes a ComposeHostView's composition unless some
 * ancestor is a pooling container, and any other kind removes itself and cancels a DetachJob.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import java.util.Iterator;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    /**
     * Set by whoever creates the listener, for example 0 from ComposeHostStrategy. target is cast
     * to the type matching the kind, so a mismatched pair fails with ClassCastException when the
     * event arrives.
     */
    public final byte kind;
    public final Object target;

    public AttachStateListener(Object runnable, byte kind) {
        this.kind = kind;
        this.target = runnable;
    }

    private final void skipAttach(View view) {}
    private final void skipDetach(View view) {}
    private final void skipLayout(View view) {}
    private final void skipPooling(View view) {}

    @Override
    public final void onViewAttachedToWindow(View view) {
        switch (kind) {
            case 0:
                ComposeHostStrategy strategy = (ComposeHostStrategy) target;
                Context context = view.getContext();
                // Only kind 0 reacts to attach. Checking attached matches the registration the
                // strategy's constructor may already have done, so a view that was attached at
                // construction is not registered twice.
                if (!strategy.attached) {
                    context.getApplicationContext().registerComponentCallbacks(strategy.callbacks);
                    strategy.attached = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        switch (kind) {
            case 0:
                ComposeHostStrategy strategy = (ComposeHostStrategy) target;
                Context context = view.getContext();
                if (strategy.attached) {
                    context.getApplicationContext().unregisterComponentCallbacks(strategy.callbacks);
                    strategy.attached = false;
                    return;
                }
                return;
            case 1:
                CascadingPopup popup = (CascadingPopup) target;
                ViewTreeObserver viewTreeObserver = popup.treeObserver;
                if (viewTreeObserver != null) {
                    // An observer taken earlier may no longer be alive once the view tree has
                    // changed; in that case the view's current observer is fetched so the removal
                    // goes to a live one.
                    if (!viewTreeObserver.isAlive()) {
                        popup.treeObserver = view.getViewTreeObserver();
                    }
                    popup.treeObserver.removeGlobalOnLayoutListener(popup.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
            case 2:
                StandardPopup standardPopup = (StandardPopup) target;
                ViewTreeObserver viewTreeObserver2 = standardPopup.treeObserver;
                if (viewTreeObserver2 != null) {
                    if (!viewTreeObserver2.isAlive()) {
                        standardPopup.treeObserver = view.getViewTreeObserver();
                    }
                    standardPopup.treeObserver.removeGlobalOnLayoutListener(standardPopup.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
            case 3:
                ComposeHostView host = (ComposeHostView) target;
                // Walks the parent chain upward from the host's parent via ParentStep. Parents
                // that are not Views, such as the view root, are skipped.
                Iterator it = Sequences.generate(host.getParent(), ParentStep.INSTANCE).iterator();
                // keep the composition while an ancestor is a pooling container
                while (it.hasNext()) {
                    ViewParent parent = (ViewParent) it.next();
                    if (!(parent instanceof View)) {
                        continue;
                    }
                    View parentView = (View) parent;
                    Object tag = parentView.getTag(app.welsavik.sling.R.id.is_pooling_container_tag);
                    Boolean pooling;
                    if (tag instanceof Boolean) {
                        pooling = (Boolean) tag;
                    } else {
                        pooling = null;
                    }
                    if (pooling != null ? pooling.booleanValue() : false) {
                        return;
                    }
                }
                // Reached only when no ancestor has the pooling tag set to true; a missing or
                // non-Boolean tag counts as false.
                host.disposeComposition();
                return;
            default:
                view.removeOnAttachStateChangeListener(this);
                ((DetachJob) target).cancel(null);
                return;
        }
    }
}
