/*
 * Orders items by ascending priority, so lower numbers come first, and breaks ties by comparing
 * titles with the owning adapter's collator. A null title on either side counts as equal, and the
 * collator must already exist, which readSortMode ensures.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import java.util.Comparator;

import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * 重み付け順位コンパレーター
 */
class PriorityComparator implements Comparator {
    final ContentsAdapter owner;

    /**
     * コンストラクター。
     *
     * @param owner 所有アダプター
     */
    PriorityComparator(final ContentsAdapter owner) {
        this.owner = owner;
    }

    /**
     * コンテントアブルの順位比較。
     *
     * @param contentable1 コンテントアブル 1
     * @param contentable2 コンテントアブル 2
     * @return 比較値 (1 以上: contentable1 が大, 0: 同値, -1 以下: contentable1 が小)
     */
    public int compareByPriority(final Contentable contentable1, final Contentable contentable2) {
        String title1;
        String title2;
        double result;

        // Compared through the sign of the difference rather than a cast to int, so fractional
        // gaps such as 0.4 still order. Example: 2.0 vs -1.5 gives 3.5 and returns 1, putting the
        // second item first.
        result = contentable1.getPriority() - contentable2.getPriority();
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        }

        title1 = contentable1.getTitle();
        title2 = contentable2.getTitle();

        if (title1 == null || title2 == null) {
            return 0;
        }

        return this.owner.collator.compare(title1, title2);
    }

    @Override
    public int compare(final Object contentable1, final Object contentable2) {
        return this.compareByPriority((Contentable) contentable1, (Contentable) contentable2);
    }
}
