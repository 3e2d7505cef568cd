package jp.co.evbelio.android.launcher.search.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an App through the Parcel constructor, which must match writeToParcel.
 */
final class App$1 implements Parcelable.Creator {

    @Override
    public App createFromParcel(Parcel source) {
        return new App(source);
    }

    @Override
    public App[] newArray(int size) {
        return new App[size];
    }
}
