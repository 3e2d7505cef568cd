package jp.co.evbelio.android.launcher.search;

import java.text.Collator;
import java.util.Comparator;

import jp.co.evbelio.android.launcher.search.model.TagIndex;

/**
 * Orders TagIndex entries by value with the given collator.
 */
class TagIndexComparator implements Comparator {

    final TagIndexLoader loader;
    final Collator collator;

    TagIndexComparator(final TagIndexLoader loader, final Collator collator) {
        this.loader = loader;
        this.collator = collator;
    } // constructor

    public int compareValues(final TagIndex value1, final TagIndex value2) {
        final String value = value1.value;
        final String value3 = value2.value;
        // An entry with a null value compares equal to every other entry.
        if ((value == null) || (value3 == null)) {
            return 0; // 同じ順位
        } else {
            return collator.compare(value, value3);
        }
    }

    @Override
    public int compare(final Object arg0, final Object arg1) {
        return compareValues((TagIndex) arg0, (TagIndex) arg1);
    }

}
