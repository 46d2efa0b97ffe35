/*
 * Supplies drawing layers for an owner view and keeps memory callbacks registered with the
 * application context only while that view is attached. acquire picks a layer implementation by
 * SDK level and falls back to a child container view when the view-based layer cannot be built.
 * release discards a given layer at most once, and both methods run under the same lock.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import app.welsavik.sling.R;

public final class ComposeHostStrategy implements LayerProvider {
    /**
     * Static, so after one failure every instance in the process goes straight to the child-view
     * layer.
     */
    public static boolean viewLayerSupported = true;
    public final OwnerView view;
    public boolean attached;
    public LayerContainerView container;
    public final MemoryCallbacks callbacks;
    public final Object lock;

    public ComposeHostStrategy(OwnerView view) {
        this.view = view;
        lock = new Object();
        callbacks = new MemoryCallbacks();

        // Handles a view that is already attached, since the listener added below only reacts to
        // later attach and detach events.
        if (view.isAttachedToWindow()) {
            Context context = view.getContext();
            if (!this.attached) {
                context.getApplicationContext().registerComponentCallbacks(this.callbacks);
                this.attached = true;
            }
        }
        view.addOnAttachStateChangeListener(new AttachStateListener(this, (byte) 0));
    }

    @Override
    public final void release(Layer recomposer) {
        synchronized (lock) {
            // The released flag makes a second release of the same layer a no-op.
            if (!recomposer.released) {
                recomposer.released = true;
                recomposer.discard();
            }
        }
    }

    @Override
    public final Layer acquire() {
        LayerImpl strategy;
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.view.getUniqueDrawingId();
            }
            // From SDK 29 a render-node layer is always used; below that the view-based layer is
            // tried first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                strategy = new RenderNodeLayerImpl();
            } else if (viewLayerSupported) {
                try {
                    strategy = new ViewLayerImpl(this.view, new CanvasBox(), new LayerDrawScope());
                } catch (Throwable th) {
                    // fall back to child views once the view-based layer fails
                    viewLayerSupported = false;
                    strategy = new ChildViewLayerImpl(ensureContainer(this.view));
                }
            } else {
                strategy = new ChildViewLayerImpl(ensureContainer(this.view));
            }
            return new Layer(strategy);
        }
    }

    /**
     * Creates the container lazily on first use and appends it as the last child of the owner
     * view; later calls return the same instance.
     */
    public final ChildContainer ensureContainer(OwnerView view) {
        LayerContainerView existing = this.container;
        if (existing != null) {
            return existing;
        }
        Context context = view.getContext();
        LayerContainerView created = new LayerContainerView(context);
        created.setClipChildren(false);
        created.setClipToPadding(false);
        created.setTag(R.id.hide_graphics_layer_in_inspector_tag, Boolean.TRUE);
        view.addView(created, -1);
        this.container = created;
        return created;
    }
}
