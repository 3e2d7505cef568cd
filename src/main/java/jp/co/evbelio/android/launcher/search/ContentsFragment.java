/*
 * A fragment that holds the search result cards, each backed by a ContentsAdapter that loads items
 * from the shared Infos model for the activity's current query. CardManager.loadCards is given the
 * card container and the adapters list whenever the cards are rebuilt. Infos comes either from
 * saved instance state or from loader 0, driven by ContentsLoaderCallbacks, and must be set before
 * the history, hide or refresh calls use it. The search button opens the single top result, offers
 * a chooser among several, or falls back to a web or map search.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.PlaceAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.model.Thumbnail.Place;
import jp.co.evbelio.android.launcher.search.model.Thumbnail.Web;
import jp.co.evbelio.android.launcher.search.util.Logger;

public class ContentsFragment extends Fragment {

    private static final String LOG_TAG = "ContentsFragment";

    /**
     * May contain null entries; the search and refresh loops check for them.
     */
    final List<ContentsAdapter> adapters;
    /**
     * Null until set; onActivityCreated assigns it from saved state, and it is package-visible so
     * other code in this package can fill it.
     */
    Infos infos;
    private final ContentsLoaderCallbacks loaderCallbacks;

    public ContentsFragment() {
        Logger.debug(LOG_TAG);
        adapters = new ArrayList();
        loaderCallbacks = new ContentsLoaderCallbacks(this);
    }

    /**
     * Runs when no card has a top item. Without a place target the browser search runs, which also
     * covers having neither target. With only a place target the map search runs. The case with
     * both targets goes to the chooser dialog instead.
     */
    private void searchOnWebOrMap(Activity activity,
                                  final Context applicationContext,
                                  String query,
                                  String[] mixSearch) {
        if (mixSearch[1] == null) {
            Web.searchOnBrowser(applicationContext, activity, query);
        } else if (mixSearch[0] == null) {
            Place.searchOnMap(applicationContext, activity, query);
        }
    }

    /**
     * Builds parallel title and icon arrays from the candidates. A missing icon is replaced by
     * ic_item_app_empty, and every icon is bounded to a dialog_item_icon_size square before the
     * list dialog shows it.
     */
    private void showSelectionDialog(Activity activity,
                                     ArrayList uniqueItems,
                                     Context applicationContext) {
        final String[] titles = new String[uniqueItems.size()];
        final Drawable[] icons = new Drawable[uniqueItems.size()];
        final Resources resources = applicationContext.getResources();
        final int iconSize = resources.getDimensionPixelSize(R.dimen.dialog_item_icon_size);
        final int padding = resources.getDimensionPixelSize(R.dimen.dialog_item_drawable_padding);
        for (int i = 0; i < uniqueItems.size(); i++) {
            final Contentable contentable = (Contentable) uniqueItems.get(i);
            Logger.debug(LOG_TAG, "select content:" + contentable);
            titles[i] = contentable.getTitle();
            icons[i] = contentable.loadIcon(applicationContext);
            if (icons[i] == null) {
                icons[i] = applicationContext.getResources().getDrawable(R.drawable.ic_item_app_empty);
            }
            icons[i].setBounds(0, 0, iconSize, iconSize);
        }
        new AlertDialog.Builder(activity)
                .setAdapter(
                        new DrawableArrayAdapter(
                                this, applicationContext, android.R.layout.select_dialog_item,
                                titles, icons, padding),
                        new ContentsMenuClickListener(this, activity, uniqueItems, applicationContext))
                .create().show();
    }

    /**
     * History is counted before the item's own onClick runs, so it is recorded even if the click
     * leaves the activity.
     */
    void openContent(Activity activity, Contentable contentable,
                             Context applicationContext) {
        recordHistory(applicationContext, contentable);
        contentable.onClick(applicationContext, activity);
    }

    /**
     * Returns {web query, place query}, where an entry holds the query only if a WebAdapter or
     * PlaceAdapter is among the adapters, and null otherwise. For example, web and place cards
     * with query cafe give {cafe, cafe}, and only a place card gives {null, cafe}.
     */
    private String[] findSearchTargets(Context applicationContext, String query) {
        final String[] mixSearch = new String[2];
        final Resources resources = applicationContext.getResources();
        if (resources != null) {
            for (final ContentsAdapter adapter : adapters) {
                if (adapter != null) {
                    if (adapter instanceof WebAdapter) {
                        mixSearch[0] = query;
                    } else if (adapter instanceof PlaceAdapter) {
                        mixSearch[1] = query;
                    }
                }
            }
        }
        return mixSearch;
    }

    private void showWebOrPlaceDialog(Activity activity,
                                      Context applicationContext,
                                      String query,
                                      String[] mixSearch) {
        // Index 0 is the web icon and index 1 the place icon, matching the order of mixSearch.
        final int[] iconIds = new int[2];
        iconIds[0] = R.drawable.ic_item_web_search;
        iconIds[1] = R.drawable.ic_item_place;
        final int padding = applicationContext.getResources().getDimensionPixelSize(R.dimen.dialog_item_drawable_padding);
        new AlertDialog.Builder(activity)
                .setAdapter(
                        new DrawableIdArrayAdapter(
                                this, applicationContext, android.R.layout.select_dialog_item,
                                mixSearch, iconIds, padding),
                        new SearchDialogClickListener(this, applicationContext, activity, query))
                .create().show();
    }

    /**
     * Takes the first item of each non-empty adapter and drops repeats by equals, so one item at
     * the top of two cards counts once.
     */
    private ArrayList collectUniqueItems() {
        final ArrayList uniqueItems = new ArrayList();
        for (final ContentsAdapter adapter : adapters) {
            if (adapter != null && adapter.getCount() != 0) {
                final Contentable firstContent = (Contentable) adapter.getItem(0);
                if (!uniqueItems.contains(firstContent)) {
                    uniqueItems.add(firstContent);
                }
            }
        }
        return uniqueItems;
    }

    /**
     * Starts DelayedRefreshLoader directly with forceLoad, and only while attached to a
     * MainActivity.
     */
    public void loadContents() {
        final Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            final Context applicationContext = activity.getApplicationContext();
            new DelayedRefreshLoader(this, applicationContext, applicationContext).forceLoad();
        }
    }

    /**
     * Applies the resolved main background color to the window; with no activity or window nothing
     * changes.
     */
    public void applyBackgroundColor(Context applicationContext) {
        final int backgroundColor = ColorCoordinator.resolveBackgroundColor(applicationContext,
                R.string.key_manual_background_color,
                R.string.key_background_color, R.color.main_background);
        final Activity activity = getActivity();
        if (activity != null) {
            final Window window = activity.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            }
        }
    }

    /**
     * A null filter refreshes every adapter; otherwise only adapters whose class equals filter
     * exactly, so subclasses do not match. resetScroll true sets scroll position 0 and false
     * passes -1. Animations are reset before each adapter loads with the current infos and query.
     */
    public void refreshAdapters(Context applicationContext, String query,
                                Class filter, boolean resetScroll) {
        for (final ContentsAdapter adapter : adapters) {
            if (adapter != null && (filter == null || adapter.getClass().equals(filter))) {
                adapter.resetAnimations();
                adapter.setScrollPosition(resetScroll ? 0 : -1);
                adapter.load(applicationContext, infos, query);
            }
        }
    }

    /**
     * infos must already be set. The reload passes false, so scroll positions are kept.
     */
    public void addToHide(Context applicationContext, Contentable contentable) {
        infos.addHide(applicationContext, contentable);
        reloadContents(false);
    }

    public void refreshContents(Class filter, boolean resetScroll) {
        Logger.debug(LOG_TAG);
        final Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            String query = ((MainActivity) activity).getQuery();
            refreshAdapters(activity.getApplicationContext(), query, filter, resetScroll);
        } else {
            Logger.debug(LOG_TAG, "no activity");
        }
    }

    /**
     * restartLoader replaces any existing loader 0 with a new one, and the scroll flag travels in
     * its args under resetScrollPosition.
     */
    public void restartContentsLoader(boolean resetScroll) {
        Logger.debug(LOG_TAG);
        final LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            final Bundle args = new Bundle();
            args.putBoolean("resetScrollPosition", resetScroll);
            loaderManager.restartLoader(0, args, loaderCallbacks);
        }
    }

    /**
     * Needs a MainActivity and an existing view. It reapplies the background, rebuilds the cards
     * inside R.id.contents, then reloads with the scroll reset.
     */
    public void updateView() {
        Logger.debug(LOG_TAG);
        final Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            final ViewGroup view = (ViewGroup) getView();
            if (view != null) {
                Context applicationContext = activity.getApplicationContext();
                applyBackgroundColor(applicationContext);
                CardManager.loadCards((MainActivity) activity, (ViewGroup) view.findViewById(R.id.contents),
                        applicationContext, adapters);
                reloadContents(true);
            }
        }
    }

    public void removeFromHistory(Context applicationContext, Contentable contentable) {
        infos.removeHistory(applicationContext, contentable);
        reloadContents(false);
    }

    public void reloadContents(boolean resetScroll) {
        Logger.debug(LOG_TAG);
        refreshContents(null, resetScroll);
    }

    /**
     * Each adapter rereads its sort mode first, so the reload that follows uses the new order.
     */
    public void reloadAdapterData() {
        Logger.debug(LOG_TAG);
        final Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            Context applicationContext = activity.getApplicationContext();
            for (ContentsAdapter adapter : adapters) {
                adapter.readSortMode(applicationContext);
            }
            reloadContents(true);
        }
    }

    /**
     * App and Contact items are counted with a null reference, and every other type passes its
     * title. The count is stamped with the current wall-clock time.
     */
    public void recordHistory(Context applicationContext,
                              Contentable contentable) {
        final String reference;
        if ("App".equals(contentable.getType()) || "Contact".equals(contentable.getType())) {
            reference = null;
        } else {
            reference = contentable.getTitle();
        }
        infos.countUpHistory(applicationContext, contentable, System.currentTimeMillis(), reference);
    }

    /**
     * Branches on the number of distinct top items: zero falls back to a web or place search, one
     * opens directly, more open a chooser.
     */
    public void onSearchButtonClicked() {
        Logger.debug(LOG_TAG);
        final Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            final ArrayList uniqueItems = collectUniqueItems();
            final Context applicationContext = activity.getApplicationContext();
            if (uniqueItems.size() == 0) {
                final String query = ((MainActivity) activity).getQuery();
                final String[] mixSearch = findSearchTargets(applicationContext, query);
                // The user chooses only when both a web and a place card exist; a query with only
                // a web card goes straight to the browser.
                if (mixSearch[0] != null && mixSearch[1] != null) {
                    showWebOrPlaceDialog(activity, applicationContext, query, mixSearch);
                } else {
                    searchOnWebOrMap(activity, applicationContext, query, mixSearch);
                }

            } else if (uniqueItems.size() == 1) {
                openContent(activity, (Contentable) uniqueItems.get(0), applicationContext);
            } else {
                showSelectionDialog(activity, uniqueItems, applicationContext);
            }
        } else {
            Logger.debug(LOG_TAG, "no activity");
        }
    }

    public Infos getInfos() {
        return infos;
    }

    /**
     * Cards are built first, then infos comes from saved state, a restarted loader or initLoader.
     * initLoader reuses a loader 0 the LoaderManager already keeps, while restartLoader always
     * makes a new one. Restored infos refresh the adapters at once, with the scroll reset unless
     * the activity keeps its query. The background color is applied on every path.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(LOG_TAG);
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            Activity activity = getActivity();
            final ViewGroup view = (ViewGroup) getView();
            if (activity != null && activity instanceof MainActivity) {
                if (view != null) {
                    Context applicationContext = activity.getApplicationContext();
                    if (applicationContext != null) {
                        MainActivity mainActivity = (MainActivity) activity;

                        CardManager.loadCards(mainActivity, (ViewGroup) view.findViewById(R.id.contents), applicationContext, adapters);
                        if (savedInstanceState != null && savedInstanceState.getParcelable("infos") != null) {
                            infos = savedInstanceState.getParcelable("infos");
                            Logger.debug(LOG_TAG, "restore");
                            refreshAdapters(applicationContext, mainActivity.getQuery(), null, !mainActivity.isKeepQuery());
                        } else if (savedInstanceState != null) {
                            // Saved before the loader delivered: a kept loader fills the old
                            // fragment's infos, so a new one loads this fragment's.
                            restartContentsLoader(true);
                        } else {
                            Logger.debug(LOG_TAG, "init");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("resetScrollPosition", true);
                            loaderManager.initLoader(0, bundle, loaderCallbacks);
                        }
                        applyBackgroundColor(applicationContext);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(LOG_TAG);
        return inflater.inflate(R.layout.fragment_contents, container, false);
    }

    /**
     * infos may still be null here; on restore getParcelable then returns null, and
     * onActivityCreated takes the restart path.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(LOG_TAG);
        outState.putParcelable("infos", infos);
        super.onSaveInstanceState(outState);
    }

}
