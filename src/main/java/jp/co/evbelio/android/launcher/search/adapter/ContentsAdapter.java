/*
 * Base adapter that shows searchable items in a list or grid one page at a time, ranks them by
 * match position and access history, and binds each row's title and icon. A search goes through
 * load, which waits until the list carries its column count in its tag, and then startLoad, which
 * shows the type's indicator and runs a ContentsLoader. The loader calls the subclass's
 * collectItems off the main thread and, for the newest run only, addTopItems, which in both
 * subclasses clears the adapter and calls addAll. addAll drops hidden keys, puts the first page
 * into the adapter and parks the rest in pendingItems for showNextPage. Icons come from a shared
 * LruCache, from a load on the calling thread, or from a background thread whose result is applied
 * only if the view's tag still holds the item's key.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import jp.co.evbelio.android.launcher.search.ContentsFragment;
import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.R;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.History;
import jp.co.evbelio.android.launcher.search.model.Infos;
import jp.co.evbelio.android.launcher.search.util.ImageViewRegistry;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.MemoryCache;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;

/**
 * コンテンツアダプター.
 */
public abstract class ContentsAdapter extends ArrayAdapter {

    /**
     * Edge length in pixels of every icon, taken in initialize from the grid or list dimension
     * that matches layoutId.
     */
    private int iconSize;

    /**
     * Drawable shown while an icon loads or when an item has none; it is never null after
     * initialize, which falls back to a transparent square.
     */
    private Drawable placeholderIcon;

    /**
     * When true, uncached icons load on a new background thread; when false, bindIcon loads them
     * on the calling thread.
     */
    private boolean asyncIcons;

    /** レイアウト種別. */
    private int layoutId;

    /** リスト. */
    AbsListView listView;

    /** 待機アイテム. */
    private List pendingItems;

    /** ページ倍率. */
    private int pageMultiplier;

    /** アニメーション表示済みキー一覧. */
    private Set animatedKeys;

    /** ローダースレッド ID 一覧. */
    ArrayList loaderThreadIds;

    /** スクロール位置. */
    private int scrollPosition;

    /** ソート順. */
    private int sortMode;

    /** ソート関数. */
    Collator collator;

    /** コンテキスト。 */
    private Context context;

    /** アクティビティー。 */
    WeakReference activityRef;

    /** インフレーター。 */
    private LayoutInflater inflater;

    /**
     * コンストラクター。
     *
     * @param context コンテキスト
     * @param activity アクティビティー
     * @param layoutId レイアウト種別
     * @param listView リスト
     * @param placeholderIcon プレースホルダーアイコン
     * @param asyncIcons 非同期アイコン有効フラグ
     */
    public ContentsAdapter(final Context context, final MainActivity activity,
            final int layoutId, final AbsListView listView, final Drawable placeholderIcon,
            final boolean asyncIcons) {
        // ArrayAdapter is given a layout here, but row views come from getView, which inflates
        // layoutId instead.
        super(context, R.layout.activity_main);

        Logger.debug("ContentsAdapter");

        this.context = context;
        // Held weakly, so readers such as addAll, getMainActivity and LoadRetryTask must handle
        // get() returning null.
        this.activityRef = new WeakReference(activity);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // initialize also reads the sort preference, so a new adapter ranks items by the saved
        // mode from its first load.
        this.initialize(context, layoutId, listView, placeholderIcon, asyncIcons);
    }

    /**
     * キャッシュアイコンを取得
     *
     * @param context コンテキスト
     * @param contentable コンテンツ
     * @param cache アイコンキャッシュ
     * @return 対応アイコン (存在しない場合 null)
     */
    private static Drawable getCachedIcon(final Context context,
            final Contentable contentable, final LruCache cache) {
        // Looks up by the item's key, the same key loadIconAsync stores under; only bitmap icons
        // ever reach this cache, and each hit is wrapped in a fresh drawable.
        Bitmap bitmap = (Bitmap) cache.get(contentable.getKey());
        if (bitmap == null) {
            return null;
        }

        /* キャッシュアイコン生成 */
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * アイコンをセット
     *
     * @param context コンテキスト
     * @param contentable コンテンツ
     * @param placeholderIcon プレースホルダーアイコン
     * @param view ビュー
     * @param layoutId レイアウト種別
     * @param iconSize アイコンサイズ
     */
    private void bindIcon(final Context context, final Contentable contentable,
            final Drawable placeholderIcon, final TextView view,
            final int layoutId, final int iconSize) {
        LruCache cache;
        Drawable icon;

        // Process-wide cache from MemoryCache, so an icon loaded for one adapter is reused by any
        // other adapter showing the same key.
        cache = MemoryCache.getInstance().getCache();
        // Tagged on every path, so a load still pending for this view's earlier item is dropped.
        view.setTag(contentable.getKey());

        /* 優先キャッシュ */
        icon = getCachedIcon(context, contentable, cache);
        if (icon != null) {
            applyIcon(view, icon, layoutId, iconSize);
            return;
        }

        /* 非同期アイコン無効 */
        if (!this.asyncIcons) {
            // Synchronous path: the icon loads on the calling thread and, unlike the asynchronous
            // path, is not stored in the cache, so each uncached bind loads it again.
            icon = contentable.loadIcon(context);
            if (icon == null) {
                icon = placeholderIcon;
            }
            applyIcon(view, icon, layoutId, iconSize);
            return;
        }

        /* プレースホルダーアイコン表示 */
        applyIcon(view, placeholderIcon, layoutId, iconSize);

        /* アイコン非同期ロード */
        // The tag set above is what IconApplyRunnable compares against. If the view is
        // rebound to another item, a late result is dropped. One thread starts per uncached bind,
        // but loadIconAsync is static synchronized, so these threads load one at a time across all
        // adapters.
        new Thread(new IconLoadRunnable(
                this, context, contentable, cache, placeholderIcon, view, layoutId, iconSize
        )).start();
    }

    /**
     * インジケータ画像の表示を切り替える.
     *
     * @param type 種別
     * @param visibility 可視性。(View.VISIBLE | View.GONE)
     */
    public static void animateImage(final String type, final int visibility) {
        ImageView view;

        // The registry maps a content type, such as the value of getContentType, to its indicator
        // image; when no view is registered for that type the call does nothing.
        view = ImageViewRegistry.getInstance().getView(type);
        if (view != null) {
            ViewAnimations.setFrameAnimationVisibility(view, visibility);
        }
    }

    /**
     * 重み付け順位を決定。
     *
     * 式: p2 = p1 - r * 48 * (1 - 1 / (1.1 ^ n))
     *      r: 最終アクセスからの経過時間が短いほど大きい (0.01 〜 1、30日経過で最小)
     *      n: アクセス回数
     *
     * @param contentable コンテンツ
     * @param now 現在日時
     * @param history 重みづけデータ
     */
    private static void decayPriority(final Contentable contentable,
            final long now, final History history) {

        double priority, x, y;

        priority = contentable.getPriority();
        // x grows with access count toward 48: 1 access gives 48 * (1 - 1/1.1) ≈ 4.36 and 10
        // accesses give about 29.5, so heavy use can outweigh a match position near the 48 cap.
        x = 48.0 * (1.0 - (1.0 / Math.pow(1.1, history.accessCount)));
        // Milliseconds since the last access, or since creation when the item has never been
        // accessed and accessedAt is 0.
        y = now - (history.accessedAt == 0 ? history.createdAt : history.accessedAt);
        // 2592000000 ms is 30 days, so y falls linearly from 1 right after an access to 0 at 30
        // days; 15 days gives 0.5.
        y = (2592000000.0 - Math.min(2592000000.0, y)) / 2592000000.0; /* 30日で最小 */
        // The clamp keeps at least 1% of the boost after 30 days and caps y at 1 when the
        // timestamp lies after now, which would push it above 1.
        if (y < 0.01) { /* 最低 1% */
            y = 0.01;
        } else if (y > 1.0) {
            y = 1.0;
        }

        // Subtracting lowers the number and PriorityComparator sorts ascending, so recent,
        // frequent items move up. Example: match position 6, 10 accesses, 15 days ago gives 6 -
        // 0.5 * 29.5 ≈ -8.75.
        contentable.setPriority(priority - y * x);
    }


    /**
     * 非同期アイコン読み込み.
     *
     * @param context コンテキスト
     * @param contentable コンテンツ
     * @param cache アイコンキャッシュ
     * @param placeholderIcon プレースホルダーアイコン
     * @param view ビュー
     * @param layoutId レイアウト種別
     * @param iconSize アイコンサイズ
     */
    static synchronized void loadIconAsync(
            final Context context,
            final Contentable contentable,
            final LruCache cache,
            final Drawable placeholderIcon,
            final TextView view,
            final int layoutId,
            final int iconSize) {

        Drawable icon;

        /* アイコンロード (非同期) */
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Runs on the thread started by bindIcon, now at background priority, while this static
        // synchronized method holds the class lock for the whole load.
        icon = contentable.loadIcon(context);

        /* アイコンキャッシュ */
        if (icon instanceof BitmapDrawable) {
            // Only BitmapDrawable results can be stored, since the cache holds bitmaps keyed by
            // item key; other drawable types are loaded again on every uncached bind.
            cache.put(
                    contentable.getKey(),
                    ((BitmapDrawable) icon).getBitmap()
            );
        }

        /* プレースホルダーアイコン */
        if (icon == null) {
            // Posting the placeholder for a null result keeps the apply step uniform; the view
            // already shows it from bindIcon.
            icon = placeholderIcon;
        }

        /* 現在の View に対応する場合、適用 */
        view.post(new IconApplyRunnable(contentable, view, icon, layoutId, iconSize));
    }

    /**
     * ロード開始
     *
     * @param context コンテキスト
     * @param infos 情報
     * @param query 検索クエリ
     */
    final void startLoad(
            final Context context,
            final Infos infos,
            final String query) {

        Logger.debug("ContentsAdapter", query);

        // With no infos nothing is loaded and the indicator is not shown; otherwise the indicator
        // stays visible until ContentsLoader.deliverItems hides it.
        if (infos == null) {
            return;
        }

        /* インジケータ表示 */
        ContentsAdapter.animateImage(this.getContentType(), View.VISIBLE);

        /* 非同期ロード */
        (new ContentsLoader(this, context, context, infos, query)).forceLoad();
    }

    /**
     * アイコンをセット
     *
     * @param view ビュー
     * @param icon アイコン
     * @param layoutId レイアウト種別
     * @param iconSize アイコンサイズ
     */
    static void applyIcon(final TextView view, final Drawable icon,
            final int layoutId, final int iconSize) {
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to the
        // icon size first; a null icon clears the slot.
        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
        }

        // Grid cells show the icon above the text, list rows show it to the left, matching the
        // icon size chosen in initialize.
        if (layoutId == R.layout.item_grid) {
            view.setCompoundDrawables(null, icon, null, null);
        } else {
            view.setCompoundDrawables(icon, null, null, null);
        }
    }

    /**
     * 最大アイテム数を計算
     *
     * @return 最大アイテム数
     */
    private int computePageSize() {
        Resources resources;
        int cards, height, pageSize;

        // The list's tag holds the column count; a missing or zero tag counts as one column, which
        // also keeps the later modulo from dividing by zero.
        if (this.listView.getTag() == null) {
            cards = 1;
        } else {
            cards = (Integer) this.listView.getTag();
        }
        if (cards == 0) {
            cards = 1;
        }

        resources = this.context.getResources();
        { /* [page size] = 2 * ([list height] / [card height]) * [cards] */
            height = resources.getDimensionPixelSize(
                    this.listView instanceof GridView ? R.dimen.card_item_grid_height
                            : R.dimen.card_item_list_height);
            // Integer division runs first: a 1000 px list with 200 px cards and 3 columns gives
            // 1000 / 200 = 5, then 5 * 3 * 2.0 = 30 items, two screens' worth. An unmeasured list
            // has height 0 and yields a page of 0.
            pageSize = (int) (this.listView.getMeasuredHeight() / height
                            * cards * 2.0); /* 列数の倍数に揃える */
            if (pageSize % cards != 0) {
                pageSize -= pageSize % cards;
            }
        }

        return pageSize;
    }

    /**
     *  コンテンツ種別を返す。
     *
     * @return コンテンツ種別
     */
    protected abstract String getContentType();

    /**
     * スクロール位置を設定。
     *
     * @param position 位置
     */
    public void setScrollPosition(final int position) {
        this.scrollPosition = position;
    }

    /**
     * ソート順関数を読み込む。
     *
     * @param context コンテキスト
     */
    public void readSortMode(final Context context) {

        Map<String, Integer> sorts;
        String value;

        // Maps each preference value string to its resource id; applyHistoryPriority switches on
        // these ids to pick the ranking rule.
        sorts = new HashMap<String, Integer>();

        sorts.put(context.getString(R.string.value_auto), R.string.value_auto);
        sorts.put(context.getString(R.string.value_title), R.string.value_title);
        sorts.put(context.getString(R.string.value_accessed_at), R.string.value_accessed_at);
        sorts.put(context.getString(R.string.value_access_count), R.string.value_access_count);
        sorts.put(context.getString(R.string.value_installed_at), R.string.value_installed_at);

        // Falls back to the auto mode when the preference is unset.
        value = Prefs.getString(context,
                R.string.key_contents_sort,
                context.getString(R.string.value_auto)
        );
        Logger.debug("ContentsAdapter", "sort value:" + value);
        this.sortMode = sorts.get(value);

        // Collator for the default locale, used by PriorityComparator to break priority ties by
        // title; since it is created here, sorting relies on readSortMode having run, which
        // initialize ensures.
        this.collator = Collator.getInstance();
    }

    /**
     * 初期化。
     *
     * @param context コンテキスト
     * @param layoutId レイアウト種別
     * @param listView リスト
     * @param placeholderIcon プレースホルダーアイコン
     * @param asyncIcons 非同期アイコン有効フラグ
     */
    public void initialize(final Context context, final int layoutId, final AbsListView listView,
            final Drawable placeholderIcon, final boolean asyncIcons) {

        Resources resources;

        resources = context.getResources();

        // The icon size follows the layout, and applyIcon uses the same layout id to place the
        // icon above or beside the text.
        if (layoutId == R.layout.item_grid) {
            /* グリッド・アイコン */
            this.iconSize = resources.getDimensionPixelSize(R.dimen.card_item_grid_icon_size);
        } else {
            /* リスト・アイコン */
            this.iconSize = resources.getDimensionPixelSize(R.dimen.card_item_list_icon_size);
        }

        // A null placeholder becomes a transparent icon-sized drawable, so rows without an icon
        // keep the same blank slot as rows with one.
        if (placeholderIcon == null) {
            this.placeholderIcon = new ColorDrawable(Color.TRANSPARENT);
            this.placeholderIcon.setBounds(0, 0, this.iconSize, this.iconSize);
        } else {
            this.placeholderIcon = placeholderIcon;
        }

        this.asyncIcons = asyncIcons;

        /* 種別 */
        this.layoutId = layoutId;

        /* リスト */
        this.listView = listView;

        /* 待機アイテム */
        this.pendingItems = new ArrayList();

        /* ページ倍率 */
        this.pageMultiplier = 1;

        /* アニメーション表示済みキー一覧 */
        this.animatedKeys = new HashSet();

        /* ロード中スレッド ID 一覧 */
        this.loaderThreadIds = new ArrayList();

        /* 位置 */
        this.scrollPosition = 0;

        // Every initialize re-reads the sort preference and renews the collator, while the lines
        // above reset paging, animation keys and loader ids.
        this.readSortMode(context);
    }

    /**
     * 先頭アイテムを追加
     *
     * @param context コンテキスト
     * @param query 検索クエリ
     * @param items アイテム一覧
     */
    protected abstract void addTopItems(Context context, String query, ArrayList items);

    /**
     * ロードを開始。
     *
     * @param context コンテキスト
     * @param infos 情報
     * @param query 検索クエリ
     */
    public void load(final Context context, final Infos infos, final String query) {
        /* リスト計算済みなら即実行 */
        if (this.listView.getTag() != null) {
            // The tag holds the column count that computePageSize needs, so the load waits for it.
            // Until it is set, a timer polls every 50 ms, first after 50 ms, and LoadRetryTask
            // starts the load on the main thread once the tag appears, giving up after 80 polls.
            this.startLoad(context, infos, query);
            return;
        }

        /* ListView 初期化まで待機 */
        new Timer(false).schedule(
                new LoadRetryTask(this, context, infos, query),
                50, 50
        );
    }

    /**
     * アイテムを収集。
     *
     * @param context コンテキスト
     * @param infos 情報
     * @param query 検索クエリ
     * @param items アイテム一覧
     */
    protected abstract void collectItems(Context context, Infos infos, String query, ArrayList items);

    /**
     * 重み付け順位を更新してソートする。
     *
     * @param items アイテム一覧
     * @param histories 履歴
     */
    public void applyHistory(final ArrayList items, final Map histories) {
        Contentable contentable;
        long now;

        // One timestamp for all items, so every decay uses the same now.
        now = System.currentTimeMillis();
        for (final Object item : items) {
            contentable = (Contentable) item;
            // Reset to 0 because these items have no match position; in title mode, which has no
            // case in applyHistoryPriority, all stay 0 and the collator orders them
            // alphabetically.
            contentable.setPriority(0.0);
            this.applyHistoryPriority(contentable, now, histories);
        }
        this.sortItems(items);
    }

    /**
     * コンテンツを追加 (コレクションのみ編集するもの)。
     *
     * @param items リスト
     * @param contentable コンテンツ
     * @param index 一致位置
     * @param now 現在日時
     * @param histories 履歴
     */
    protected void addItem(final ArrayList items, final Contentable contentable,
            final int index, final long now, final Map histories) {
        /* 順位を設定 (最大 48) */
        contentable.setPriority(index > 48 ? 48.0 : index);
        // The match position is the base priority, capped at 48 to stay within the range the decay
        // can subtract; a match at index 60 becomes 48. In access-count, accessed-at and
        // installed-at modes the history value replaces it for items with history.
        this.applyHistoryPriority(contentable, now, histories);

        /* アイテムを追加 */
        items.add(contentable);
    }

    /**
     * コンテンツをソート
     *
     * @param items リスト
     */
    protected void sortItems(final List items) {
        // Ascending priority with ties broken by collated title; the comparator reads this
        // adapter's collator.
        Collections.sort(items, new PriorityComparator(this));
    }

    /**
     * ソート順に応じて重み付け順位を更新。
     *
     * @param contentable コンテンツ
     * @param now 現在日時
     * @param histories 重みづけデータ
     */
    protected void applyHistoryPriority(final Contentable contentable,
            final long now, final Map histories) {
        History history;

        // Items with no history entry keep whatever priority they already have.
        history = (History) histories.get(contentable.getKey());
        if (history != null) {
            // Negated values make larger counts and later timestamps sort first under the
            // ascending comparator; title mode has no case, so it leaves the priority as set by
            // the caller.
            switch (this.sortMode) {
            case R.string.value_access_count:
                // Example: 12 accesses gives -12, which sorts ahead of an item with 3 accesses at
                // -3.
                contentable.setPriority(-history.accessCount);
                break;

            case R.string.value_accessed_at:
                contentable.setPriority(-history.accessedAt);
                break;

            case R.string.value_auto:
                decayPriority(contentable, now, history);
                break;

            case R.string.value_installed_at:
                contentable.setPriority(-history.createdAt);
                break;
            }
        }
    }

    /**
     * コレクションの追加
     *
     * @param collection コレクション
     */
    @Override
    public void addAll(final Collection collection) {
        MainActivity activity;
        ContentsFragment fragment;
        Infos infos;
        Set<String> hideKeys;
        int pageSize, counter;

        // Returns without adding anything if the activity, its contents fragment or its infos are
        // gone, because the hidden keys come from the infos.
        activity = (MainActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        fragment = activity.getContentsFragment();
        if (fragment == null) {
            return;
        }
        infos = fragment.getInfos();
        if (infos == null) {
            return;
        }

        // A null set means nothing is hidden.
        hideKeys = infos.getHideKeys();
        if (hideKeys == null) {
            hideKeys = new HashSet();
        }

        /* ページ追加 */
        this.pendingItems.clear();
        // A scroll position of -1 keeps the pages already revealed: pageMultiplier, raised by
        // showNextPage, is reused so a reload shows as many items as before, e.g. 3 pages of 30
        // show 90. Any other value restarts at one page and later scrolls to that position.
        if (this.scrollPosition > -1) {
            this.pageMultiplier = 1;
            pageSize = this.computePageSize();
        } else {
            if (this.pageMultiplier < 1) {
                this.pageMultiplier = 1;
            }
            pageSize = this.pageMultiplier * this.computePageSize();
        }
        counter = 0;
        // counter counts only items that are not hidden, so hidden ones never use up page slots.
        for (final Object object : collection) {
            /* 非表示設定は除外 */
            if (hideKeys.contains(((Contentable) object).getKey())) {
                continue;
            }
            if (counter < pageSize) {
                this.add((Contentable) object);
            } else {
                this.pendingItems.add(object);
            }
            counter++;
        }

        if (this.scrollPosition > -1) {
            this.listView.smoothScrollToPosition(this.scrollPosition);
        }
        // The -1 request lasts for one addAll; the next call starts from position 0 unless
        // setScrollPosition is called again.
        this.scrollPosition = 0;
    }

    /**
     * アニメーションをリセット
     */
    public void resetAnimations() {
        // Lets every item play its show animation again on its next getView.
        this.animatedKeys.clear();
    }

    /**
     * 次のページを表示
     */
    public synchronized void showNextPage() {
        Contentable item;
        int pageSize, counter;
        ArrayList movedItems;

        // Nothing to reveal once every pending item has been shown.
        if (this.pendingItems.size() == 0) {
            return;
        }

        // Moves at most one page from pendingItems into the adapter in list order; removal waits
        // until after the loop because the list cannot be changed while it is being iterated.
        pageSize = this.computePageSize();
        movedItems = new ArrayList(pageSize);
        counter = 0;
        for (final Object object : this.pendingItems) {
            if (counter >= pageSize) {
                break;
            }
            item = (Contentable) object;
            this.add(item);
            movedItems.add(item);
            counter++;
        }
        this.pendingItems.removeAll(movedItems);
        // Counted so that addAll with scroll position -1 can show the same number of pages after a
        // reload.
        this.pageMultiplier++;
    }

    /**
     * アクティビティー。
     *
     * @return Activity
     */
    protected MainActivity getMainActivity() {
        return (MainActivity) this.activityRef.get();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        String key;
        TextView view;
        Contentable contentable;

        // Recycled views are reused; the root of layoutId must be a TextView, since both this cast
        // and the inflated one assume it.
        view = (TextView) convertView;
        if (view == null) {
            view = (TextView) this.inflater.inflate(this.layoutId, parent, false);
        }
        if (view == null) {
            return null;
        }
        contentable = ((Contentable) this.getItem(position));
        if (contentable == null) {
            return view;
        }

        view.setText(contentable.getTitle());
        this.bindIcon(this.context, contentable, this.placeholderIcon,
                view, this.layoutId, this.iconSize);

        key = contentable.getKey();
        // Each key animates only on its first display, so scrolling back or reusing a view does
        // not replay it until resetAnimations.
        if (!this.animatedKeys.contains(key)) {
            this.animatedKeys.add(key);

            /* アニメーション */
            view.setVisibility(View.INVISIBLE);
            // The view is made invisible first so that it appears only through the show animation.
            ViewAnimations.animateView(view, R.anim.show, true, 250);
        }

        return view;
    }
}
