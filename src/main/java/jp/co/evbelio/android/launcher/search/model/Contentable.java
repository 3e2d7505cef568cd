/*
 * Common contract for a selectable item: a key, a type string and a title, an icon loaded from a
 * Context, a click handler, and a priority that can be read and changed.
 */
package jp.co.evbelio.android.launcher.search.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

public interface Contentable {
  public static String TYPE_ACTION = "Action";

  public String getKey();

  public Drawable loadIcon(Context context);

  public void onClick(Context context, Activity activity);

  public double getPriority();

  public void setPriority(double priority);

  public String getTitle();
  public String getType();
}
