/*
 * Builds, shows and saves the card layout of MainActivity. The layout is a JSON object keyed by
 * card key, and each card holds key, type, weight and index; the "tab" card also holds a "tabs"
 * array. loadCards reads the stored or default layout, and loadCardsFromJson splits it by index
 * and clears the content parent, the thumbnail strip and the shared adapter list. addCard then
 * inflates a tab, grid or list card for each entry in ascending index order. extractCards and
 * mergeCardsJson convert between the stored object and ordered lists, and saveCardsLayout writes
 * it back to preferences.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContactAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.PlaceAdapter;
import jp.co.evbelio.android.launcher.search.adapter.ShortcutAdapter;
import jp.co.evbelio.android.launcher.search.adapter.TabsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.WebAdapter;
import jp.co.evbelio.android.launcher.search.util.ImageViewRegistry;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;
import jp.co.evbelio.android.launcher.search.util.Toaster;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;
import jp.co.evbelio.android.launcher.search.util.ViewUtils;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link MainActivity}のカード管理を担当するクラスです。
 */
public final class CardManager {

    /**
     * Builds the drop listener set on the tab card from the activity, the content parent, the
     * context and the shared adapter list.
     */
    private static View.OnDragListener createDragListener(final MainActivity aActivity,
                                                          final ViewGroup aParent, final Context aContext,
                                                          final List<ContentsAdapter> aAdapters,
                                                          final TabsAdapter aTabsAdapter) {
        return new TabDropListener(aContext, aActivity, aParent, aAdapters);
    }

    /**
     * Each grid or list card gets its own scroll listener, bound to that card's adapter.
     */
    private static AbsListView.OnScrollListener createScrollListener(final ContentsAdapter aAdapter) {
        return new EndOfListScrollListener(aAdapter);
    }

    /**
     * Shared by grid and list cards; the adapter given is the one createCardAdapter returned for
     * that card.
     */
    private static AdapterView.OnItemClickListener createItemClickListener(final Activity aActivity,
                                                                           final Context aContext,
                                                                           final ArrayAdapter<? extends Contentable> aAdapter) {
        return new CardClickListener(aAdapter, aActivity, aContext);
    }

    /**
     * The long-click listener receives the top-level content parent rather than the card's own
     * parent view.
     */
    private static AdapterView.OnItemLongClickListener createItemLongClickListener(final MainActivity aActivity,
                                                                                   final Context aContext, final ViewGroup aParent,
                                                                                   final ArrayAdapter<? extends Contentable> aAdapter) {
        return new CardLongClickListener(aContext, aActivity, aParent, aAdapter);
    }

    /**
     * コンテンツのアダプターを生成します。
     *
     * @param aContext   コンテキスト
     * @param aJson      コンテンツのJSON
     * @param aAbsList   ListViewやGridView
     * @param aResource  項目のレイアウトID
     * @return コンテンツのアダプター
     * @throws JSONException 解析エラー時
     */
    private static ContentsAdapter createCardAdapter(final Context aContext,
                                                     final MainActivity aActivity,
                                                     final JSONObject aJson,
                                                     final AbsListView aAbsList,
                                                     final int aResource) throws JSONException {
        // The key alone selects the adapter class, while aResource is item_grid or item_list
        // depending on which add method calls this. Any other key, including "tab", yields null.
        final String key = aJson.getString("key");
        if ("app".equals(key)) {
            return new AppAdapter(aContext, aActivity, aResource, aAbsList);
        } else if ("contact".equals(key)) {
            return new ContactAdapter(aContext, aActivity, aResource, aAbsList);
        } else if ("web".equals(key)) {
            return new WebAdapter(aContext, aActivity, aResource, aAbsList);
        } else if ("place".equals(key)) {
            return new PlaceAdapter(aContext, aActivity, aResource, aAbsList);
        } else if ("shortcut".equals(key)) {
            return new ShortcutAdapter(aContext, aActivity, aResource, aAbsList);
        }
        return null;
    }

    /**
     * Mirrors createCardAdapter: the whole card JSON, serialised to a string, goes to the
     * Thumbnail subtype picked by key, and unknown keys give null.
     */
    private static Thumbnail createThumbnail(final JSONObject aJson) throws JSONException {
        final String key = aJson.getString("key");
        final String data = aJson.toString();
        if ("app".equals(key)) {
            return new Thumbnail.App(data);
        } else if ("contact".equals(key)) {
            return new Thumbnail.Contact(data);
        } else if ("web".equals(key)) {
            return new Thumbnail.Web(data);
        } else if ("place".equals(key)) {
            return new Thumbnail.Place(data);
        } else if ("shortcut".equals(key)) {
            return new Thumbnail.Shortcut(data);
        }
        return null;
    }

    /**
     * カードのレイアウトを読み込みます。
     *
     * @param aContext コンテキスト
     * @return カードのレイアウトのJSON
     */
    public static JSONObject loadCardsLayout(final Context aContext) throws JSONException {
        // An absent or empty stored string falls back to the default layout, which
        // createDefaultCardsLayout also saves while resetting card preferences. Malformed stored
        // JSON throws JSONException instead, leaving recovery to loadCards.
        final String data = Prefs.getString(aContext, R.string.key_cards_layout);
        return TextUtils.isEmpty(data) ? createDefaultCardsLayout(aContext) : new JSONObject(data);
    }

    /**
     * カードのJSONを生成します。
     *
     * @param aKey    カードのキー
     * @param aType   カードのタイプ
     * @param aIndex  カードの位置
     * @return カードのJSON
     * @throws JSONException 生成エラー時
     */
    public static JSONObject createCardJson(final String aKey, final String aType,
                                            final int aIndex) throws JSONException {
        // Weight -1 marks a card without a weight of its own: setLayoutWeight ignores any weight
        // not above zero, so such a card keeps the weight its inflated layout already has.
        return buildCardJson(aKey, aType, -1d, aIndex);
    }

    /**
     * タブとコンテンツのカードを合体させます。
     *
     * @param aCardsJson カードのJSON
     * @param aTabsJson  タブのJSON
     * @return 合体させたカードのJSON
     * @throws JSONException マージ時エラー
     */
    public static JSONObject mergeCardsJson(final List aCardsJson, final List aTabsJson) throws JSONException {
        // Rebuilds the stored layout object from ordered lists such as extractCards produces. Each
        // card's index is rewritten to its list position and the card is stored under its key, so
        // a later card with the same key replaces the earlier one.
        final JSONObject droppedJson = new JSONObject();
        Logger.debug("CardManager", aCardsJson);
        Logger.debug("CardManager", aTabsJson);
        for (int i = 0; i < aCardsJson.size(); i++) {
            final JSONObject cardJson = (JSONObject) aCardsJson.get(i);
            // The card objects in the list are modified in place by put.
            cardJson.put("index", i);
            final String key = cardJson.getString("key");
            droppedJson.put(key, cardJson);
            // Only a card keyed "tab" receives the tab list; with no such card, aTabsJson is
            // written nowhere. E.g. cards [web, tab] and tabs [app, place] give web index 0, tab
            // index 1, and tabs app 0, place 1.
            if ("tab".equals(key)) {
                final JSONArray tabArray = new JSONArray();
                for (int j = 0; j < aTabsJson.size(); j++) {
                    final JSONObject tabJson = (JSONObject) aTabsJson.get(j);
                    tabJson.put("index", j);
                    tabArray.put(tabJson);
                }
                cardJson.put("tabs", tabArray);
            }
        }
        Logger.debug("CardManager", "droppedJson:" + droppedJson);
        return droppedJson;
    }

    /**
     * カードを再読み込みします。
     *
     * @param aActivity カードを管理するアクティビティ
     */
    public static void refreshCards(final Activity aActivity) {
        // The cast throws ClassCastException for any activity that is not a MainActivity; when the
        // fragment is absent, nothing is reloaded.
        final ContentsFragment fragment = ((MainActivity) aActivity).getContentsFragment();
        if (fragment != null) {
            fragment.reloadContents(true);
        }
    }

    /**
     * 指定されたクラスのカードの表示状態を更新します。
     *
     * @param aActivity カードを管理するアクティビティ
     * @param clazz     カードに紐づくコンテンツクラス
     */
    public static void setCardTypeVisible(final Activity aActivity, final Class clazz) {
        // Same cast rule as refreshCards; the class is handed to the fragment unchanged.
        final ContentsFragment fragment = ((MainActivity) aActivity).getContentsFragment();
        if (fragment != null) {
            fragment.refreshContents(clazz, true);
        }
    }

    /**
     * カード背景の色を変更します。
     *
     * @param aContext    コンテキスト
     * @param aResources  リソース
     * @param aAbsList    カードのリスト
     * @param aIsLeftTabs タブが左かどうか
     */
    private static void applyCardBackground(final Context aContext, final Resources aResources,
                                            final AbsListView aAbsList, final boolean aIsLeftTabs) {
        final int colorBegin = getCardBackgroundColor(aContext);
        final int colorEnd = aResources.getColor(R.color.main_card_background_end);
        int[] colors;
        // The saved begin colour goes on the left when aIsLeftTabs is true and on the right
        // otherwise, with the fixed end colour on the opposite side.
        if (aIsLeftTabs) {
            colors = new int[]{colorBegin, colorEnd};
        } else {
            colors = new int[]{colorEnd, colorBegin};
        }
        // A new drawable is made on each call, so each list gets its own background instance.
        final Drawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        ViewUtils.setBackground(aAbsList, background);
    }

    /**
     * カードの並び順を保存します。
     *
     * @param aContext     コンテキスト
     * @param aCardsLayout カードの並び順
     */
    public static void saveCardsLayout(final Context aContext, final JSONObject aCardsLayout) {
        Prefs.putString(aContext, R.string.key_cards_layout, aCardsLayout.toString());
    }

    /**
     * 文字列をドラッグします。
     *
     * @param aView ドラッグする文字列のビュー
     * @param aText ドラッグする文字列
     */
    public static void startTextDrag(final View aView, final String aText) {
        // aView must contain an ImageView with id icon. The drag carries the text as plain clip
        // data, and only the icon is used for the shadow.
        final ClipData data = ClipData.newPlainText("data", aText);
        final ImageView imageView = (ImageView) aView.findViewById(R.id.icon);
        View.DragShadowBuilder builder;
        final Drawable drawable = imageView.getDrawable();
        // instanceof is already false for null. A bitmap icon gets a fresh BitmapDrawable whose
        // bounds are set to its intrinsic size, because a drawable draws into its bounds and
        // ScaledDragShadowBuilder draws it directly. Other drawables fall back to the icon view's
        // own shadow.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            final BitmapDrawable overlayImage = new BitmapDrawable(
                    aView.getContext().getResources(), ((BitmapDrawable) drawable).getBitmap());
            overlayImage.setBounds(0, 0, overlayImage.getIntrinsicWidth(),
                    overlayImage.getIntrinsicHeight());
            builder = new ScaledDragShadowBuilder(imageView, overlayImage);
        } else {
            builder = new View.DragShadowBuilder(imageView);
        }
        // No local state and no flags are passed, so drop targets only see the clip data.
        aView.startDrag(data, builder, null, 0);
    }

    /**
     * カードの大きさをサイズ変更します。
     *
     * @param aContainer カードのビュー
     * @param weight     カードのウェイト
     */
    private static void setLayoutWeight(final ViewGroup aContainer, final float weight) {
        // カードのサイズを変更します。
        if (weight > 0.0f) {
            // Only positive weights are applied; -1 from createCardJson, or 0, leaves the inflated
            // weight. The cast assumes LinearLayout parameters, which inflating against a
            // LinearLayout parent produces.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) aContainer
                    .getLayoutParams();
            if (params != null) {
                params.weight = weight;
                aContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * サムネイルを追加します。
     *
     * @param aActivity   メインアクティビティ
     * @param aContext    コンテキスト
     * @param aInflater   レイアウトのインフレーター
     * @param aCardParent カードのコンテナ
     * @param aThumbnail  サムネイル
     * @param aJson       サムネイルのJSON
     */
    private static void addThumbnail(final MainActivity aActivity, final Context aContext,
                                     final LayoutInflater aInflater, final ViewGroup aCardParent,
                                     final Thumbnail aThumbnail, final JSONObject aJson) {
        // サムネイルを生成して、リストに追加します。
        final ViewGroup thumbnailContainer = (ViewGroup) aActivity
                .findViewById(R.id.card_thumbnails);
        // The thumbnail strip lives in the activity layout, not in the card; without it the card
        // gets no thumbnail.
        if (thumbnailContainer != null) {
            final boolean isLeftTab = isLeftTabs(aContext);
            final ViewGroup thumbnailView = (ViewGroup) aInflater
                    .inflate(isLeftTab ? R.layout.card_thumbnail_left
                            : R.layout.card_thumbnail_right, thumbnailContainer, false);
            // The thumbnail's background uses the same saved begin colour as the card gradient.
            // The Thumbnail is kept as the view's tag so it can be read back from the view.
            thumbnailView.findViewById(R.id.background).setBackgroundColor(
                    getCardBackgroundColor(aContext));
            thumbnailView.setTag(aThumbnail);
            final Drawable icon = aThumbnail.loadIcon(aContext);
            ((ImageView) thumbnailView.findViewById(R.id.icon)).setImageDrawable(icon);
            // サムネイルのタッチリスナーを設定します。
            final View.OnTouchListener dragListener = new CardTouchListener(aJson);
            thumbnailView.setOnTouchListener(dragListener);
            final ViewTreeObserver observer = aCardParent.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new MarginOffsetLayoutListener(aCardParent,
                    thumbnailView, aContext, isLeftTab));
            // Thumbnails are added hidden, one for each top-level grid or list card, in the order
            // the cards are added.
            thumbnailView.setVisibility(View.GONE);
            thumbnailContainer.addView(thumbnailView);
        }
    }

    /**
     * タブのカードを追加します。
     *
     * @param aActivity       メインアクティビティ
     * @param aContentParent  コンテンツコンテナ
     * @param aContext        コンテキスト
     * @param aInflater       レイアウトのインフレーター
     * @param aAdapters       コンテンツアダプター
     * @param aTabCardJson    タブのカードのJSON
     * @param aTabsJsonArray  タブのJSONリスト
     * @throws JSONException タブカードの解析エラー時
     */
    private static void addTabCard(final MainActivity aActivity,
                                   final ViewGroup aContentParent, final Context aContext,
                                   final LayoutInflater aInflater, final List aAdapters,
                                   final JSONObject aTabCardJson,
                                   final SparseArray<JSONObject> aTabsJsonArray) throws JSONException {
        Logger.debug("CardManager");
        // Unlike grid and list cards, the tab card gets no background gradient, no thumbnail and
        // no ContentsAdapter of its own; TabManager fills its content area.
        final boolean isLeftTab = isLeftTabs(aContext);
        final ViewGroup cardView = (ViewGroup) aInflater.inflate(
                isLeftTab ? R.layout.card_tab_left : R.layout.card_tab_right,
                aContentParent, false);
        if (cardView != null) {
            setLayoutWeight(cardView, (float) aTabCardJson.getDouble("weight"));
            final AbsListView absListView = (AbsListView) cardView.findViewById(R.id.tabs);
            absListView.setVerticalFadingEdgeEnabled(true);
            // タブの一覧を表示します。
            final TabsAdapter tabsAdapter = new TabsAdapter(aContext, R.layout.activity_main);
            final ViewGroup content = (ViewGroup) cardView.findViewById(R.id.content);
            // SparseArray.valueAt walks keys in ascending order, so tabs are listed by their
            // stored index, not by their position in the JSON array.
            for (int i = 0; i < aTabsJsonArray.size(); i++) {
                final JSONObject tabJson = aTabsJsonArray.valueAt(i);
                final Thumbnail thumbnail = TabManager.createThumbnail(aContentParent,
                        content, aInflater, aAdapters, tabJson);
                tabsAdapter.add(thumbnail);
            }
            absListView.setAdapter(tabsAdapter);
            // クリック時の処理を設定します。
            final TabManager tabManager = new TabManager(isLeftTab);
            // The saved tab index is read once and used both for the delayed selection and for
            // choosing the initial tab content below.
            final int tabIndex = aActivity.getTabIndex();
            absListView.setOnItemClickListener(new GuardedCardClickListener(tabManager, tabsAdapter,
                    aActivity, aContext));
            // 選択状態を再描画します。
            absListView.post(new DelayedCardOpenRunnable(tabIndex, absListView, tabsAdapter,
                    tabManager, aActivity));
            // 長押し時の処理を設定します。
            absListView.setOnItemLongClickListener(new ThumbnailLongClickListener(tabsAdapter));
            // セレクターを透明にします。
            absListView.setSelector(new ColorDrawable());
            // ドラッグのリスナーを設定します。
            final View.OnDragListener dragListener = createDragListener(aActivity, aContentParent,
                    aContext, aAdapters, tabsAdapter);
            cardView.setOnDragListener(dragListener);
            // キーボードの表示、非表示ボタンを設定します。
            final View.OnClickListener keyboardClick = new MainMenuClickListener(aActivity);
            final View keyboardShow = cardView.findViewById(R.id.action_keyboard_show);
            keyboardShow.setOnClickListener(keyboardClick);
            final View keyboardHide = cardView.findViewById(R.id.action_keyboard_hide);
            keyboardHide.setOnClickListener(keyboardClick);
            // The activity is given both keyboard buttons before one is animated in. The hide
            // button is animated when the keyboard is shown and the show button otherwise, both
            // with the same slide-in animation and 400L and 600L arguments.
            aActivity.setKeyboardViewsVisibility(keyboardShow, keyboardHide);
            if (aActivity.isKeyboardShown()) {
                ViewAnimations.animateView(keyboardHide, R.anim.slide_in_up, true, 400L, 600L);
            } else {
                ViewAnimations.animateView(keyboardShow, R.anim.slide_in_up, true, 400L, 600L);
            }
            cardView.setTag(aTabCardJson);
            // The card is attached before its content is filled in by updateTabContent.
            aContentParent.addView(cardView);
            // get looks up by stored tab index, not by position. With three tabs and a saved index
            // of 5, tab 0 is shown; a saved index below the count is used directly as the key.
            TabManager.updateTabContent(aContext, aActivity, aContentParent,
                    content, aAdapters, aInflater, aTabsJsonArray.get((tabIndex >= aTabsJsonArray
                    .size()) ? 0 : tabIndex));
        }
    }

    /**
     * カードを読み込みます。
     * <p/>
     * JSONの解析に失敗した場合は、設定をデフォルトの並び順に戻します。
     *
     * @param aActivity   メインアクティビティ
     * @param aContentParent  カードビュー
     * @param aContext    コンテキスト
     * @param aContentAdapters コンテンツアダプター
     * @see #loadCardsLayout(android.content.Context)
     */
    public static void loadCards(final MainActivity aActivity, final ViewGroup aContentParent,
                                 final Context aContext, final List aContentAdapters) {
        Logger.debug("CardManager");
        try {
            // The first attempt uses the stored or default layout. A JSONException from parsing,
            // or from building any card, falls through to a rebuilt default.
            final JSONObject cardsJson = loadCardsLayout(aContext);
            loadCardsFromJson(aActivity, aContentParent, aContext, aContentAdapters, cardsJson);
        } catch (final JSONException e) {
            Logger.error("CardManager", e);
            try {
                // createDefaultCardsLayout overwrites the stored layout and card preferences
                // before the retry, so the replacement also applies to later loads.
                // loadCardsFromJson clears the views and adapters again, dropping anything the
                // failed attempt had added.
                final JSONObject cardsJson = createDefaultCardsLayout(aContext);
                loadCardsFromJson(aActivity, aContentParent, aContext,
                        aContentAdapters, cardsJson);
            } catch (final JSONException ex) {
                Logger.error("CardManager", ex);
                // The user is told only when even the default layout fails to load.
                Toaster.showToastWithId(aContext, R.string.failed, R.string.load);
            }
        }
    }

    /**
     * カードを画面に追加します。
     *
     * @param aActivity       メインアクティビティ
     * @param aContentParent  カードの親ビュー
     * @param aContext        コンテキスト
     * @param aContentAdapters コンテンツアダプター
     * @param aTabsJson       タブのJSONリスト
     * @param aInflater       レイアウトのインフレーター
     * @param aJson           カードのJSON
     * @throws JSONException JSONの解析エラー時
     */
    private static void addCard(final MainActivity aActivity,
                                final ViewGroup aContentParent, final Context aContext,
                                final List aContentAdapters, final SparseArray<JSONObject> aTabsJson,
                                final LayoutInflater aInflater,
                                final JSONObject aJson) throws JSONException {
        // Both key and type are required, and a missing one throws JSONException. The key "tab"
        // takes precedence over type; otherwise type picks grid or list, and a type that matches
        // neither adds nothing.
        final String key = aJson.getString("key");
        final String type = aJson.getString("type");
        if ("tab".equals(key)) {
            addTabCard(aActivity, aContentParent, aContext, aInflater, aContentAdapters, aJson,
                    aTabsJson);
        } else if (aContext.getString(R.string.value_grid).equals(type)) {
            // The content parent is passed as both parents, so every top-level grid or list card
            // also gets a thumbnail.
            addGridCard(aActivity, aContentParent, aContentParent, aContext, aInflater,
                    aContentAdapters, aJson);
        } else if (aContext.getString(R.string.value_list).equals(type)) {
            addListCard(aActivity, aContentParent, aContentParent, aContext, aInflater,
                    aContentAdapters, aJson);
        }
    }

    /**
     * コンテンツ用のグリッドカードをレイアウトに追加します。
     *
     * @param aActivity      メインアクティビティ
     * @param aContentParent コンテンツの親ビュー
     * @param aParent        カードの親ビュー
     * @param aContext       コンテキスト
     * @param aInflater      レイアウトのインフレーター
     * @param aAdapters      コンテンツアダプター
     * @param aJson          カードのJSON
     * @throws JSONException JSONの解析エラー時
     */
    public static void addGridCard(final MainActivity aActivity,
                                   final ViewGroup aContentParent, final ViewGroup aParent,
                                   final Context aContext, final LayoutInflater aInflater,
                                   final List aAdapters, final JSONObject aJson) throws JSONException {
        final boolean isLeftTab = isLeftTabs(aContext);
        final ViewGroup cardView = (ViewGroup) aInflater.inflate(
                isLeftTab ? R.layout.card_grid_left : R.layout.card_grid_right, aParent, false);
        if (cardView != null) {
            // Reads the weight with getDouble, so a card without one throws JSONException before
            // anything is attached.
            setLayoutWeight(cardView, (float) aJson.getDouble("weight"));
            // サムネイルを生成して、サムネイルエリアに追加します。
            if (aContentParent.equals(aParent)) {
                // Thumbnails are made only when the card sits directly in the content parent;
                // callers passing another parent get a card without one.
                final Thumbnail thumbnail = createThumbnail(aJson);
                addThumbnail(aActivity, aContext, aInflater, cardView, thumbnail, aJson);
            }
            // グリッドの表示を設定します。
            final GridView gridView = (GridView) cardView.findViewById(R.id.grid);
            gridView.setVerticalFadingEdgeEnabled(true);
            gridView.setSelector(R.drawable.item_background);
            final Resources resources = aContext.getResources();
            applyCardBackground(aContext, resources, gridView, isLeftTab);
            // カードの内容を設定します。
            final ContentsAdapter adapter = createCardAdapter(aContext, aActivity,
                    aJson, gridView, R.layout.item_grid);
            gridView.setOnItemClickListener(createItemClickListener(aActivity, aContext, adapter));
            gridView.setOnItemLongClickListener(createItemLongClickListener(aActivity, aContext,
                    aContentParent, adapter));
            gridView.setOnScrollListener(createScrollListener(adapter));
            gridView.setAdapter(adapter);
            // The adapter list is shared with the drop listeners and cleared by loadCardsFromJson;
            // contains keeps the same adapter from being added twice.
            if (!aAdapters.contains(adapter)) {
                aAdapters.add(adapter);
            }
            // GridColumnsListener stays registered and recomputes the column count on every layout
            // pass, so a later width change also updates the grid.
            final ViewTreeObserver observer = gridView.getViewTreeObserver();
            if (observer != null) {
                // グリッドの幅に合わせて列数を変更します。
                observer.addOnGlobalLayoutListener(new GridColumnsListener(resources, gridView));
                // カードに設定値を追加します。
                cardView.setTag(aJson);
                // ドラッグのリスナーを設定します。
                final View.OnDragListener dragListener = createCardDropListener(aActivity, aContentParent,
                        aContext, aAdapters);
                cardView.setOnDragListener(dragListener);
                // The card carries its JSON as its tag, so code holding the view can read key,
                // type, weight and index back.
                aParent.addView(cardView);
            }
        }
    }

    /**
     * リスト表示用のカードをレイアウトに追加します。
     *
     * @param aActivity      メインアクティビティ
     * @param aContentParent コンテンツの親ビュー
     * @param aParent        カードの親ビュー
     * @param aContext       コンテキスト
     * @param aInflater      レイアウトのインフレーター
     * @param aAdapters      コンテンツアダプター
     * @param aJson          カードのJSON
     * @throws JSONException JSONの解析エラー時
     */
    public static void addListCard(final MainActivity aActivity,
                                   final ViewGroup aContentParent, final ViewGroup aParent,
                                   final Context aContext, final LayoutInflater aInflater,
                                   final List aAdapters, final JSONObject aJson) throws JSONException {
        // Follows the same steps as addGridCard, using list layouts and item_list rows; the layout
        // listener set on the list is ViewTagInitializer instead of a column calculation.
        final boolean isLeftTab = isLeftTabs(aContext);
        final ViewGroup cardView = (ViewGroup) aInflater.inflate(
                isLeftTab ? R.layout.card_list_left : R.layout.card_list_right, aParent, false);
        if (cardView != null) {
            setLayoutWeight(cardView, (float) aJson.getDouble("weight"));
            // サムネイルを生成して、サムネイルエリアに追加します。
            if (aContentParent.equals(aParent)) {
                final Thumbnail thumbnail = createThumbnail(aJson);
                addThumbnail(aActivity, aContext, aInflater, cardView, thumbnail, aJson);
            }
            // リストの表示を設定します。
            final AbsListView listView = (AbsListView) cardView.findViewById(R.id.list);
            listView.setVerticalFadingEdgeEnabled(true);
            listView.setSelector(R.drawable.item_background);
            applyCardBackground(aContext, aContext.getResources(), listView, isLeftTab);
            // カードの内容を設定します。
            final ContentsAdapter adapter = createCardAdapter(aContext, aActivity,
                    aJson, listView, R.layout.item_list);
            listView.setOnItemClickListener(createItemClickListener(aActivity, aContext, adapter));
            listView.setOnItemLongClickListener(createItemLongClickListener(aActivity, aContext,
                    aContentParent, adapter));
            listView.setOnScrollListener(createScrollListener(adapter));
            listView.setAdapter(adapter);
            if (!aAdapters.contains(adapter)) {
                aAdapters.add(adapter);
            }
            final ViewTreeObserver observer = listView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnGlobalLayoutListener(new ViewTagInitializer(listView));
                // カードに設定値を追加します。
                cardView.setTag(aJson);
                // ドラッグのリスナーを設定します。
                final View.OnDragListener dragListener = createCardDropListener(aActivity,
                        aContentParent, aContext, aAdapters);
                cardView.setOnDragListener(dragListener);
                // The card is attached to aParent, which differs from the content parent only for
                // callers that add cards elsewhere; such cards get no thumbnail.
                aParent.addView(cardView);
            }
        }
    }

    /**
     * カードを読み込みます。
     *
     * @param aActivity       メインアクティビティ
     * @param aContentParent  カードコンテナ
     * @param aContext        コンテキスト
     * @param aContentAdapters  コンテンツアダプター
     * @param aJson           カードレイアウトのJSON
     * @throws JSONException カードレイアウトの解析エラー時
     */
    static void loadCardsFromJson(final MainActivity aActivity,
                                  final ViewGroup aContentParent, final Context aContext,
                                  final List aContentAdapters, final JSONObject aJson) throws JSONException {
        // Both arrays are keyed by each JSON index, so two entries at the same index keep only the
        // last one read, and the loop below follows ascending index.
        final SparseArray<JSONObject> cardsJson = new SparseArray<JSONObject>();
        final SparseArray<JSONObject> tabsJson = new SparseArray<JSONObject>();
        // Any card without an integer index, or a tab card without a tabs array, throws here
        // before any view is removed.
        splitCardsByIndex(aJson, cardsJson, tabsJson);
        Logger.debug("CardManager", "load contents:" + cardsJson.size());
        Logger.debug("CardManager", "load contents:" + tabsJson.size());
        // カードの数だけレイアウトを生成して、指定された親ビューに追加します。
        // 頭の"tab","web"等がカードに対応しています。
        // 入れ子になっているJSON配列はタブに対応しています。
        LayoutInflater inflater = (LayoutInflater) aContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Adapters and views from a previous load are dropped first, so repeated calls rebuild the
        // cards instead of appending to them.
        aContentAdapters.clear();
        // removeAllViewsInLayout skips the layout request that removeAllViews makes; the addView
        // calls below request layout themselves.
        aContentParent.removeAllViewsInLayout();
        final ViewGroup thumbnailParent = (ViewGroup) aActivity
                .findViewById(R.id.card_thumbnails);
        // The thumbnail strip must exist in the activity layout here, or this throws
        // NullPointerException. invalidate redraws it after its children are removed without a
        // layout pass.
        thumbnailParent.removeAllViewsInLayout();
        thumbnailParent.invalidate();
        for (int i = 0; i < cardsJson.size(); i++) {
            final JSONObject json = cardsJson.valueAt(i);
            addCard(aActivity, aContentParent, aContext, aContentAdapters, tabsJson, inflater, json);
        }
    }

    /**
     * カードのドロップを処理するリスナーを返します。
     *
     * @param aActivity      メインアクティビティ
     * @param aContentParent カードの親ビュー
     * @param aContext       コンテキスト
     * @param aAdapters      コンテンツアダプター
     * @return カードのドロップリスナー
     */
    private static View.OnDragListener createCardDropListener(final MainActivity aActivity,
                                                              final ViewGroup aContentParent, final Context aContext,
                                                              final List aAdapters) {
        // Used for grid and list cards, whereas the tab card gets the TabDropListener from
        // createDragListener.
        return new CardDropListener(aContext, aActivity, aContentParent, aAdapters);
    }

    /**
     * ドラッグされた文字列を取り出します。
     *
     * @param aContext コンテキスト
     * @param aEvent   ドラッグイベント
     * @return ドラッグされた文字列
     */
    static String getDragText(final Context aContext, final DragEvent aEvent) {
        String text = null;
        final ClipData data = aEvent.getClipData();
        // Returns null when there is no clip data or no item, or when the first item yields no
        // text; only the first item is read.
        if (data != null && data.getItemCount() != 0) {
            final ClipData.Item item = data.getItemAt(0);
            if (item != null) {
                // coerceToText also turns URI and intent items into text, not just plain-text
                // items.
                final CharSequence sequence = item.coerceToText(aContext);
                if (sequence != null) {
                    text = sequence.toString();
                }
            }
        }
        return text;
    }

    /**
     * カードのレイアウトをデフォルトのものに戻します。
     *
     * @param aContext コンテキスト
     * @throws JSONException JSON生成エラー時
     */
    public static JSONObject createDefaultCardsLayout(final Context aContext) throws JSONException {
        // Builds two top-level cards: tab at index 0 as a grid with weight 1.0, and web at index 1
        // as a list with weight 1.3. It also adds three tabs, app, place and contact, at indexes 0
        // to 2, each with weight -1.
        final JSONObject json = new JSONObject();
        final String styleGrid = aContext.getString(R.string.value_grid);
        final String styleList = aContext.getString(R.string.value_list);
        // tab must be put before addCardToTabs runs, because addCardToTabs reads it with
        // getJSONObject and would otherwise throw.
        putCard(json, "tab", styleGrid, 1.0f, 0);
        putCard(json, "web", styleList, 1.3f, 1);
        addCardToTabs(json, "app", styleGrid, 0);
        addCardToTabs(json, "place", styleList, 1);
        addCardToTabs(json, "contact", styleList, 2);
        // Saving and resetting preferences are side effects of every call, including the fallbacks
        // in loadCardsLayout and loadCards. Each call replaces the stored layout, the card enable
        // flags and the layout types.
        saveCardsLayout(aContext, json);
        Prefs.putBoolean(aContext, R.string.key_enable_card_app, true);
        Prefs.putBoolean(aContext, R.string.key_enable_card_web, true);
        Prefs.putBoolean(aContext, R.string.key_enable_card_place, true);
        Prefs.putBoolean(aContext, R.string.key_enable_card_contact, true);
        // The shortcut card is the only one disabled by default and is absent from the default
        // layout, yet its layout type is still set to grid.
        Prefs.putBoolean(aContext, R.string.key_enable_card_shortcut, false);
        Prefs.putString(aContext, R.string.key_layout_type_app,
                aContext.getString(R.string.value_grid));
        Prefs.putString(aContext, R.string.key_layout_type_web,
                aContext.getString(R.string.value_list));
        Prefs.putString(aContext, R.string.key_layout_type_place,
                aContext.getString(R.string.value_list));
        Prefs.putString(aContext, R.string.key_layout_type_contact,
                aContext.getString(R.string.value_list));
        Prefs.putString(aContext, R.string.key_layout_type_shortcut,
                aContext.getString(R.string.value_grid));
        return json;
    }

    /**
     * カードのJSONを生成します。
     *
     * @param aKey    カードのキー
     * @param aType   カードのタイプ
     * @param aWeight カードのウェイト
     * @param aIndex  カードの位置
     * @return カードのJSON
     * @throws JSONException 生成エラー時
     */
    static JSONObject buildCardJson(final String aKey, final String aType,
                                    final double aWeight, final int aIndex) throws JSONException {
        // Every card object carries these four fields, which addCard, setLayoutWeight and
        // splitCardsByIndex read back.
        final JSONObject json = new JSONObject();
        json.put("key", aKey);
        json.put("type", aType);
        // org.json rejects NaN and infinite doubles here with JSONException.
        json.put("weight", aWeight);
        json.put("index", aIndex);
        return json;
    }

    /**
     * コンテンツの履歴を保存します。
     *
     * @param aActivity        コンテンツを表示したアクティビティ
     * @param aContext         コンテキスト
     * @param aContentable コンテンツ
     */
    static void updateContentState(final Activity aActivity,
                                   final Context aContext, final Contentable aContentable) {
        // History is recorded only when the activity is a MainActivity that has a contents
        // fragment; any other activity is passed over without error.
        if (aActivity instanceof MainActivity) {
            final ContentsFragment fragment = ((MainActivity) aActivity)
                    .getContentsFragment();
            if (fragment != null) {
                fragment.recordHistory(aContext, aContentable);
            }
        }
    }

    /**
     * コンテンツの種類に対応するプログレス表示のビューを登録します。
     *
     * @param aView            ビュー
     * @param aContentable コンテンツ
     */
    static void registerProgressView(final View aView, final Contentable aContentable) {
        final ImageView imageView = (ImageView) aView.findViewById(R.id.progress);
        // The progress view is registered under the content's type string, and the view must
        // contain an ImageView with id progress for the cast to hold.
        ImageViewRegistry.getInstance().putView(aContentable.getType(), imageView);
    }

    /**
     * JSONリストからカードを削除します。
     *
     * @param aCardsJson カードのJSONリスト
     * @param aJson      重複チェック用のJSON
     * @param aKey       削除対象のキー
     * @throws JSONException JSON解析エラー時
     */
    static void removeCardByKey(final List aCardsJson, final JSONObject aJson,
                                final String aKey) throws JSONException {
        // Removes at most one card: the first one whose key matches and which is not equal to
        // aJson. E.g. the list [webA, tab, webB] with aJson webA and key web loses webB; with only
        // webA present, nothing is removed.
        JSONObject matchedJson = null;
        for (final Object json : aCardsJson) {
            final JSONObject cardJson = (JSONObject) json;
            // Every element must be a JSONObject with a key field, or the cast or getString
            // throws.
            if (!aJson.equals(cardJson) && aKey.equals(cardJson.getString("key"))) {
                matchedJson = cardJson;
                break;
            }
        }
        if (matchedJson != null) {
            aCardsJson.remove(matchedJson);
        }
    }

    /**
     * JSON配列にレイアウトが含まれているかを返します。
     *
     * @param aJson   重複チェック用のJSON
     * @param aCardsJson レイアウトリスト
     * @return JSON配列に含まれていた場合true
     * @throws JSONException 解析エラー時
     */
    static boolean containsCardKey(final JSONObject aJson, final List aCardsJson)
            throws JSONException {
        // Returns true when any listed card shares aJson's key, including aJson itself if it is in
        // the list; an empty list gives false.
        boolean result = false;
        final String key = aJson.getString("key");
        for (@SuppressWarnings("unchecked")
                final Iterator<JSONObject> it = aCardsJson.iterator(); it.hasNext(); ) {
            final JSONObject cardJson = it.next();
            if (key.equals(cardJson.getString("key"))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * カードの背景の保存された色を返します。
     *
     * @param aContext コンテキスト
     * @return 背景の保存された色
     */
    public static int getCardBackgroundColor(final Context aContext) {
        // Passes the manual-colour key, the stored-colour key and the default resource colour to
        // ColorCoordinator. The resulting colour feeds both the card gradients and the thumbnail
        // backgrounds.
        return ColorCoordinator.resolveBackgroundColor(aContext,
                R.string.key_manual_card_background_begin_color,
                R.string.key_card_background_begin_color, R.color.main_card_background_begin);
    }

    /**
     * タブが左側固定かどうかを返します。
     *
     * @param aContext コンテキスト
     * @return タブが左側固定の場合true
     */
    public static boolean isLeftTabs(final Context aContext) {
        final String valueLeft = aContext.getString(R.string.value_left);
        // A missing preference defaults to the left value, so tabs are on the left unless another
        // value has been stored.
        return valueLeft.equals(Prefs.getString(aContext, R.string.key_tabs_position, valueLeft));
    }

    /**
     * JSONのカードを位置ごとに分割します。
     *
     * @param aCardsJson          JSONデータ
     * @param aIndexedJsonArray     位置情報ごとに振り分けたリスト
     * @param aIndexedTabsJsonArray 位置情報ごとに振り分けたタブのリスト
     */
    private static void splitCardsByIndex(final JSONObject aCardsJson,
                                          final SparseArray<JSONObject> aIndexedJsonArray,
                                          final SparseArray<JSONObject> aIndexedTabsJsonArray)
            throws JSONException {
        // JSONObject keys come in no defined order; order is restored by placing each card at its
        // own index.
        final Iterator<String> keys = aCardsJson.keys();
        while (keys.hasNext()) {
            final Object key = keys.next();
            if (key instanceof String) {
                final JSONObject json = aCardsJson.getJSONObject((String) key);
                if (json != null) {
                    // Every card needs an integer index and the tab card a tabs array, or
                    // JSONException stops the whole split.
                    final int position = (json.getInt("index"));
                    if ("tab".equals(key)) {
                        final JSONArray tabs = json.getJSONArray("tabs");
                        for (int j = 0; j < tabs.length(); j++) {
                            final JSONObject tabJson = tabs.getJSONObject(j);
                            // Tabs are keyed by their own index field, separate from card indexes;
                            // a tabs array on any card other than tab is ignored.
                            aIndexedTabsJsonArray.put(tabJson.getInt("index"), tabJson);
                        }
                    }
                    // E.g. {tab: {index 0, tabs [app 0, place 1]}, web: {index 1}} gives cards {0:
                    // tab, 1: web} and tabs {0: app, 1: place}.
                    aIndexedJsonArray.put(position, json);
                }
            }
        }
    }

    /**
     * デフォルトレイアウトの項目を作成します。
     *
     * @param aCardsJson JSONデータ
     * @param aKey       カードのキー
     * @param aType      カードのタイプ
     * @param aWeight    カードの重み
     * @param aIndex     カードの位置
     * @throws JSONException JSON生成エラー時
     */
    private static void putCard(final JSONObject aCardsJson, final String aKey, final String aType,
                                final float aWeight, final int aIndex) throws JSONException {
        // The card is stored under its own key, so putting the same key twice replaces the first
        // entry.
        aCardsJson.put(aKey, buildCardJson(aKey, aType, aWeight, aIndex));
    }

    /**
     * JSON配列に要素を追加します。
     *
     * @param aCardsJson JSONデータ
     * @param aKey       カードのキー
     * @param aType      カードのタイプ
     * @param aIndex     カードの位置
     * @throws JSONException JSON生成エラー時
     */
    private static void addCardToTabs(final JSONObject aCardsJson, final String aKey,
                                      final String aType, final int aIndex) throws JSONException {
        // The tab card must already exist. Its tabs array is created on first use, since isNull is
        // true both for a missing field and for a JSON null.
        final JSONObject tabsCard = aCardsJson.getJSONObject("tab");
        final JSONArray tabs;
        if (tabsCard.isNull("tabs")) {
            tabs = new JSONArray();
            tabsCard.put("tabs", tabs);
        } else {
            tabs = tabsCard.getJSONArray("tabs");
        }
        // Tabs are appended in call order with weight -1, and each index comes from the argument,
        // not from the array position.
        tabs.put(createCardJson(aKey, aType, aIndex));
    }

    /**
     * JSONのカードとタブを、それぞれ位置順のリストに分けます。
     *
     * @param aCardsJson     JSONリスト
     * @param aCardsJsonArray 分割後のカード
     * @param aTabsJsonArray  分割後のタブ
     */
    public static void extractCards(final JSONObject aCardsJson,
                                    final List aCardsJsonArray, final List aTabsJsonArray)
            throws JSONException {
        // Flattens both sparse arrays into lists in ascending index order and closes gaps. Card
        // indexes 0, 2 and 5 become list positions 0, 1 and 2, which mergeCardsJson then writes
        // back as the new indexes.
        final SparseArray<JSONObject> cardsJsonArray = new SparseArray<JSONObject>();
        final SparseArray<JSONObject> tabsJsonArray = new SparseArray<JSONObject>();
        CardManager.splitCardsByIndex(aCardsJson, cardsJsonArray, tabsJsonArray);
        // 表示順で保存します。
        for (int i = 0; i < tabsJsonArray.size(); i++) {
            final JSONObject tabJson = tabsJsonArray.valueAt(i);
            if (tabJson != null) {
                aTabsJsonArray.add(tabJson);
            }
        }
        for (int i = 0; i < cardsJsonArray.size(); i++) {
            final JSONObject cardJson = cardsJsonArray.valueAt(i);
            if (cardJson != null) {
                aCardsJsonArray.add(cardJson);
            }
        }
    }

}
