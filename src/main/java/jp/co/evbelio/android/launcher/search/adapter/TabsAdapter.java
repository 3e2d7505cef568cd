/*
 * Shows Contentable items as icon-only tab rows. getView reuses or inflates an item_tab row and
 * sets its icon through loadDrawable. The first time each item key is bound, the icon plays a show
 * animation, and shownKeys remembers that key so later binds, such as after scrolling back, show
 * the icon at once. Icons are looked up by key in the shared MemoryCache bitmap cache; on a miss
 * they are loaded from the item and stored if they are bitmap-backed.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.MemoryCache;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;

/**
 * Tabs adapter.
 */
public class TabsAdapter extends ArrayAdapter<Contentable> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Keys whose icon has already been animated in. Entries are only ever added here, so each key
     * animates at most once for the life of this adapter.
     */
    private ArrayList<String> shownKeys;

    /**
     * Constructor.
     * 
     * @param context the context.
     * @param resourceId the resource id.
     */
    public TabsAdapter(final Context context, int resourceId) {
        super(context, resourceId);
        Logger.debug("TabsAdapter");
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shownKeys = new ArrayList<String>();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewGroup itemView;
        // A recycled row is reused as it is. Only a missing convertView causes inflation, and
        // attachToRoot is false so the list itself attaches the row.
        if (convertView == null) {
            itemView = (ViewGroup) this.inflater.inflate(R.layout.item_tab, parent, false);
        } else {
            itemView = (ViewGroup) convertView;
        }
        if (itemView == null) {
            return null;
        }
        Contentable item = this.getItem(position);
        // A null item returns the row unchanged, so a recycled row keeps the icon it last showed.
        if (item == null) {
            return itemView;
        }
        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
        if (iconView == null) {
            return null;
        }
        Drawable drawable = loadDrawable(this.context, item);
        iconView.setImageDrawable(drawable);
        String key = item.getKey();
        // On a key's first appearance the icon is hidden and then handed to ViewAnimations with
        // R.anim.show. Later binds of the same key skip this, and the icon stays as the recycled
        // row left it.
        if (!this.shownKeys.contains(key)) {
            iconView.setVisibility(View.INVISIBLE);
            ViewAnimations.animateView(iconView, R.anim.show, true, 250L, 250L);
            this.shownKeys.add(key);
        }
        return itemView;
    }
    
    /**
     * Load an icon {@link Drawable}.
     * 
     * @param context a context.
     * @param contentable a {@link Contentable}
     * @return a {@link Drawable}.
     */
    private static Drawable loadDrawable(Context context, Contentable contentable) {
        // On a cache hit the cached bitmap is wrapped in a new BitmapDrawable using the context's
        // resources. On a miss, loadIcon is called and only a BitmapDrawable result is cached, so
        // any other drawable kind is reloaded on every bind.
        MemoryCache cache = MemoryCache.getInstance();
        LruCache<String, Bitmap> memCache = cache.getCache();
        Bitmap bitmap = memCache.get(contentable.getKey());
        Drawable drawable = null;
        if (bitmap != null) {
            Resources res = context.getResources();
            drawable = new BitmapDrawable(res, bitmap);
        }
        if (drawable == null) {
            drawable = contentable.loadIcon(context);
            if (drawable instanceof BitmapDrawable) {
                memCache.put(contentable.getKey(), ((BitmapDrawable) drawable).getBitmap());
            }
        }
        return drawable;
    }
}
