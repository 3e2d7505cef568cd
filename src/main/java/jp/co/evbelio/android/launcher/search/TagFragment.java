/*
 * Fragment that shows and edits the tags of one Taggable passed in its arguments under "taggable".
 * onActivityCreated reads that item, loads its tags and attaches the edit field's editor-action
 * and text-change listeners. Each load method shows a frame-animated progress image, then starts a
 * loader with forceLoad, passing the progress view and the views the loader works on. The static
 * overloads only forward to the instance methods of the given fragment. Tag views are inflated one
 * per tag string, each with click and long-click listeners.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.evbelio.android.launcher.search.model.TagIndex;
import jp.co.evbelio.android.launcher.search.model.Taggable;
import jp.co.evbelio.android.launcher.search.model.Tags;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;

public class TagFragment extends Fragment {

    /**
     * Set only in onActivityCreated when the arguments hold a Taggable. Otherwise it stays null,
     * and refreshTags and filterTags pass null on.
     */
    Taggable taggable;

    /**
     * Shows the tags progress image and starts an AddTagLoader with the given text. The context is
     * passed twice, as the loader's own context and as a separate argument.
     */
    void searchTags(Context context, Activity activity, TextView textview, CharSequence charsequence, Taggable taggable, ViewGroup rootView) {
        Logger.debug("TagFragment");
        ImageView imageview = (ImageView)rootView.findViewById(R.id.tags_progress);
        ViewAnimations.setFrameAnimationVisibility(imageview, View.VISIBLE);
        (new AddTagLoader(this, context, taggable, context, charsequence, imageview, textview, activity, rootView)).forceLoad();
    }

    void loadTags(Context context, Activity activity, TextView textview, Taggable taggable, ViewGroup rootView) {
        Logger.debug("TagFragment");
        ImageView imageview = (ImageView)rootView.findViewById(R.id.tags_progress);
        ViewAnimations.setFrameAnimationVisibility(imageview, View.VISIBLE);
        // When the field's text is null, no RemoveTagLoader starts, and the progress image made
        // visible above is left as it is.
        CharSequence charsequence = textview.getText();
        if (charsequence != null)
            (new RemoveTagLoader(this, context, taggable, context, charsequence, imageview, activity, rootView)).forceLoad();
    }

    /**
     * Empties the tag container apart from its first child before the TagsLoader runs, so repeated
     * loads do not stack duplicate tag views.
     */
    void loadItemTags(Context context, Activity activity, Taggable taggable, ViewGroup rootView) {
        Logger.debug("TagFragment");
        ViewGroup container = (ViewGroup)rootView.findViewById(R.id.item_tags);
        clearTagViews(container);
        ImageView imageview = (ImageView)rootView.findViewById(R.id.tags_progress);
        ViewAnimations.setFrameAnimationVisibility(imageview, View.VISIBLE);
        (new TagsLoader(this, context, context, taggable, imageview, container, activity, rootView)).forceLoad();
    }

    /**
     * Uses the separate histories progress image and starts a TagIndexLoader for the given tags.
     */
    void loadHistories(Context context, ViewGroup rootView, Tags tags, Taggable taggable) {
        ImageView imageview = (ImageView)rootView.findViewById(R.id.histories_progress);
        ViewAnimations.setFrameAnimationVisibility(imageview, View.VISIBLE);
        (new TagIndexLoader(this, context, context, tags, imageview, taggable)).forceLoad();
    }

    void confirmRemoveTag(Context context, TextView textview, Activity activity, Taggable taggable, ViewGroup rootView) {
        // Without an activity, no dialog is shown. OK hands the tag view, item and root view to
        // TagDialogClickListener; Cancel has no listener and only dismisses.
        if (activity != null) {
            String message = context.getString(R.string.confirm_remove, new Object[] {
                textview.getText()
            });
            (new android.app.AlertDialog.Builder(activity)).setMessage(message).setPositiveButton(android.R.string.ok, new TagDialogClickListener(this, context, activity, textview, taggable, rootView)).setNegativeButton(android.R.string.cancel, null).create().show();
        }
    }

    /**
     * Starts a RemoveTagIndexLoader at once, without showing any progress image.
     */
    final void loadTagIndex(Context context, TagIndex tagindex, Taggable taggable) {
        (new RemoveTagIndexLoader(this, context, context, tagindex, taggable)).forceLoad();
    }

    // Removes every tag view except the first child
    private static void clearTagViews(ViewGroup viewgroup) {
        Logger.debug("TagFragment");
        ArrayList arraylist = new ArrayList(viewgroup.getChildCount() - 1);
        for (int i = 1; i < viewgroup.getChildCount(); i++) {
            View view = viewgroup.getChildAt(i);
            if (view != null)
                arraylist.add(view);
        }

        // Views are removed only after they have all been collected, because removing inside the
        // index loop would shift later children down and skip every other one.
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); viewgroup.removeView((View)iterator.next())) {
        }
    }

    // Entry points for the loaders and listeners working on this fragment
    static void searchTags(TagFragment fragment, Context context, Activity activity, TextView textview, CharSequence charsequence, Taggable taggable, ViewGroup rootView) {
        fragment.searchTags(context, activity, textview, charsequence, taggable, rootView);
    }

    static void loadTags(TagFragment fragment, Context context, Activity activity, TextView textview, Taggable taggable, ViewGroup rootView) {
        fragment.loadTags(context, activity, textview, taggable, rootView);
    }

    static void loadItemTags(TagFragment fragment, Context context, Activity activity, Taggable taggable, ViewGroup rootView) {
        fragment.loadItemTags(context, activity, taggable, rootView);
    }

    static void loadHistories(TagFragment fragment, Context context, ViewGroup rootView, Tags tags, Taggable taggable) {
        fragment.loadHistories(context, rootView, tags, taggable);
    }

    static void confirmRemoveTag(TagFragment fragment, Context context, TextView textview, Activity activity, Taggable taggable, ViewGroup rootView) {
        fragment.confirmRemoveTag(context, textview, activity, taggable, rootView);
    }

    static void addTagViews(TagFragment fragment, Tags tags, Context context, ViewGroup container, Activity activity, Taggable taggable, ViewGroup rootView) {
        fragment.addTagViews(tags, context, container, activity, taggable, rootView);
    }

    /**
     * Inflates one item_tag TextView per tag string without attaching it, then sets its text and
     * both listeners. Each view is appended to the container in the iteration order of
     * tags.getValues(), and a null inflation result is skipped.
     */
    void addTagViews(Tags tags, Context context, ViewGroup container, Activity activity, Taggable taggable, ViewGroup rootView) {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (Iterator iterator = tags.getValues().iterator(); iterator.hasNext();) {
            String tagText = (String)iterator.next();
            TextView textview = (TextView)layoutinflater.inflate(R.layout.item_tag, container, false);
            if (textview != null) {
                textview.setText(tagText);
                textview.setOnClickListener(new TagViewClickListener(this, context, textview, activity, taggable, rootView));
                textview.setOnLongClickListener(new TagViewLongClickListener(this, context, textview, activity, taggable, rootView));
                container.addView(textview);
            }
        }

    }

    /**
     * Re-runs the tag search with whatever is typed in the edit field. Nothing happens when the
     * fragment has no activity, context, view or edit field.
     */
    public void refreshTags() {
        Activity activity = getActivity();
        View view;
        TextView textview;
        if (activity != null) {
            Context context = activity.getApplicationContext();
            if (context != null && (view = getView()) != null) {
                textview = (TextView)view.findViewById(R.id.edit);
                if (textview != null) {
                    CharSequence charsequence = textview.getText();
                    searchTags(context, activity, textview, charsequence, taggable, (ViewGroup)view);
                }
            }
        }
    }

    /**
     * Works like refreshTags but searches for the given string instead of the field's text, and
     * leaves the field unchanged.
     */
    public void filterTags(String s) {
        Activity activity = getActivity();
        View view;
        TextView textview;
        if (activity != null) {
            Context context = activity.getApplicationContext();
            if (context != null && (view = getView()) != null) {
                textview = (TextView)view.findViewById(R.id.edit);
                if (textview != null)
                    searchTags(context, activity, textview, s, taggable, (ViewGroup)view);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        Logger.debug("TagFragment");
        super.onActivityCreated(bundle);
        // This runs after onCreateView, so getView returns the inflated layout here. A missing
        // argument, activity, context or view skips all setup, including the listeners.
        Bundle args = getArguments();
        if (args != null) {
            Parcelable parcelable = args.getParcelable("taggable");
            if (parcelable != null && (parcelable instanceof Taggable)) {
                taggable = (Taggable)parcelable;
                Activity activity = getActivity();
                if (activity != null) {
                    Context context = activity.getApplicationContext();
                    if (context != null) {
                        ViewGroup rootView = (ViewGroup)getView();
                        if (rootView != null) {
                            ((HorizontalScrollView)rootView.findViewById(R.id.scroll)).setHorizontalFadingEdgeEnabled(true);
                            loadItemTags(context, activity, taggable, rootView);
                            // The edit field gets an editor-action listener carrying the context,
                            // activity and root view, plus an EmptyStateTextWatcher bound to this
                            // fragment.
                            TextView textview = (EditText)rootView.findViewById(R.id.edit);
                            textview.setOnEditorActionListener(new TagEditorActionListener(this, context, activity, rootView));
                            textview.addTextChangedListener(new EmptyStateTextWatcher(this));
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        Logger.debug("TagFragment");
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        return layoutinflater.inflate(R.layout.fragment_tags, viewgroup, false);
    }

}
