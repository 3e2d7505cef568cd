package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.co.evbelio.android.launcher.search.util.ActivityStarter;
import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * Opens the product page in the browser from the About screen.
 */
final class TopUrlClickListener implements View.OnClickListener {

	final Activity activity;
	final Context context;

	TopUrlClickListener(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("AboutActivity");

		ActivityStarter.startFromResource(activity, R.string.url_help);
	}
}
