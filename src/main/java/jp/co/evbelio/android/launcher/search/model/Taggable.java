/*
 * Contract for objects that add or remove tags by name and expose a tag key.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.content.Context;

public interface Taggable {

    public abstract boolean addTag(Context context, String tag);

    public abstract String getTagKey();

    public abstract boolean removeTag(Context context, String tag);
}
