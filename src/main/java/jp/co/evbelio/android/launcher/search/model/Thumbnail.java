package jp.co.evbelio.android.launcher.search.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Locale;

import jp.co.evbelio.android.launcher.search.ContentsFragment;
import jp.co.evbelio.android.launcher.search.MainActivity;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * サムネイル。
 */
public abstract class Thumbnail implements Contentable {

    /**
     * Each subclass passes its own key, ic_card_* drawable id and card info to the constructor.
     */
    private static final String TAG = "Thumbnail";

    private String mKey;
    private String mCardInfo;
    private int mIconResource;

    /**
     * Constructor.
     */
    public Thumbnail(final String key, final int iconResource, final String cardInfo) {
        Logger.debug(TAG);
        mKey = key;
        mCardInfo = cardInfo;
        mIconResource = iconResource;
    }

    /**
     * 検索履歴の回数のカウントアップをする。
     */
    static void countUp(
            final Context context, final MainActivity activity, final String searchWord, final String domain) {
        // This does nothing if the word is null or empty, or if the contents fragment or its infos
        // are null, so callers need no checks of their own.
        if (TextUtils.isEmpty(searchWord)) {
            return;
        }

        final ContentsFragment fragment = activity.getContentsFragment();
        if (fragment == null) {
            return;
        }

        final Infos infos = fragment.getInfos();
        if (infos == null) {
            return;
        }

        final long now = System.currentTimeMillis();
        // The word is passed as both of the last two Text arguments. The entry is tagged with the
        // caller's domain and the "History" label.
        final Text text = new Text(domain, "History", searchWord, searchWord);
        infos.countUpHistory(context, text, now, searchWord);
    }

    /**
     * Yahoo!検索のドメインを取得する。
     *
     * @return ドメイン
     */
    static String getYahooDomain() {
        // The host is picked by the default locale's country, not its language. For example, en_GB
        // gives uk.search.yahoo.com. An empty or unlisted country falls back to search.yahoo.com,
        // the same host AU gets.
        final String countryCode = Locale.getDefault().getCountry();
        if ("AU".equals(countryCode)) {
            return "search.yahoo.com";
        } else if ("CA".equals(countryCode)) {
            return "ca.search.yahoo.com";
        } else if ("HK".equals(countryCode)) {
            return "hk.search.yahoo.com";
        } else if ("IN".equals(countryCode)) {
            return "in.search.yahoo.com";
        } else if ("ID".equals(countryCode)) {
            return "id.search.yahoo.com";
        } else if ("JP".equals(countryCode)) {
            return "search.yahoo.co.jp";
        } else if ("SG".equals(countryCode)) {
            return "sg.search.yahoo.com";
        } else if ("TW".equals(countryCode)) {
            return "tw.search.yahoo.com";
        } else if ("GB".equals(countryCode)) {
            return "uk.search.yahoo.com";
        }

        return "search.yahoo.com";
    }

    public String getCardInfo() {
        return mCardInfo;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getTitle() {
        // Thumbnails have no title, so callers must accept null.
        return null;
    }

    @Override
    public String getType() {
        return "Thumbnail";
    }

    @Override
    public double getPriority() {
        // Priority is fixed at 0 and setPriority ignores its argument, so sorting by priority
        // never moves a thumbnail.
        return 0;
    }

    @Override
    public void setPriority(double priority) {
        // do nothing.
    }

    @Override
    public Drawable loadIcon(final Context context) {
        return context.getResources().getDrawable(mIconResource);
    }
}
