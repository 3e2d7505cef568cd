/*
 * Lazily creates one shared registry that maps string keys to weakly held ImageViews, so a view
 * can be found again by key without the registry keeping it alive. Entries whose view has been
 * collected are removed only when getView finds them.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ImageViewRegistry {

    private static ImageViewRegistry instance;

    public static ImageViewRegistry getInstance() {
        if (instance == null)
            instance = new ImageViewRegistry();

        return instance;
    }

    private final HashMap views;

    private ImageViewRegistry() {
        this.views = new HashMap();
    }

    public ImageView getView(String key) {
        Logger.debug("ViewReferences", key);
        WeakReference reference = (WeakReference) this.views.get(key);
        if (reference == null)
            return null;

        ImageView view = (ImageView) reference.get();
        // Once the view has been collected, its key is dropped and null is returned, the same as
        // for an unknown key.
        if (view == null)
            this.views.remove(key);

        return view;
    }

    @SuppressWarnings("unchecked")
    public void putView(String key, ImageView view) {
        Logger.debug("ViewReferences", key);
        // Putting an existing key replaces its reference.
        this.views.put(key, new WeakReference(view));
    }

    public void clear() {
        this.views.clear();
    }
}
