/*
 * Toggles the keyboard through the activity each time the attached view is clicked; the clicked
 * view itself is not used.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.View;

import jp.co.evbelio.android.launcher.search.util.Logger;

final class MainMenuClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainMenuClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        Logger.debug("CardManager");

        this.activity.toggleKeyboard();
    }
}
