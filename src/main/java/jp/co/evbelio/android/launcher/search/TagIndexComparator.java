/*
 * Orders tag index entries by their value using a Collator, which gives locale-aware text order
 * instead of raw character codes. When either value is null, the pair counts as equal.
 */
package jp.co.evbelio.android.launcher.search;

import java.text.Collator;
import java.util.Comparator;

import jp.co.evbelio.android.launcher.search.model.TagIndex;

/**
 * Raw Comparator; compare casts both arguments to TagIndex, so it is only meant for lists of
 * TagIndex.
 */
class TagIndexComparator implements Comparator {

    final TagIndexLoader loader;
    final Collator collator;

    TagIndexComparator(final TagIndexLoader loader, final Collator collator) {
        this.loader = loader;
        this.collator = collator;
    } // constructor

    public int compareValues(final TagIndex lhs, final TagIndex rhs) {
        final String lhsValue = lhs.value;
        final String rhsValue = rhs.value;
        // A null on either side returns 0, so such an entry keeps no defined place relative to the
        // other one.
        if ((lhsValue == null) || (rhsValue == null)) {
            return 0; // 同じ順位
        } else {
            // The order follows the collator passed in. The loader supplies the default-locale
            // instance.
            return collator.compare(lhsValue, rhsValue);
        }
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        return compareValues((TagIndex) lhs, (TagIndex) rhs);
    }

}
