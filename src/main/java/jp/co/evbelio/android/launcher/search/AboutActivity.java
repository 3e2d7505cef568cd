package jp.co.evbelio.android.launcher.search;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;

public class AboutActivity extends Activity {

	/** バージョンを取得します. */
	private static Pair getVersionPair(Context context) {
		// Looks up this app's own package; if the lookup throws NameNotFoundException the pair
		// falls back to an empty name and code 0, so the version text can still be formatted.
		Pair result;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			result = new Pair(packageInfo.versionName, packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("AboutActivity", e);
			result = new Pair("", 0);
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("AboutActivity");

		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.hide();
		}

		setContentView(R.layout.activity_about);

		Context context = getApplicationContext();
		// If there is no application context, the layout stays set but no text, animation or
		// listener is applied.
		if (context == null) {
			return;
		}

		View title = findViewById(R.id.title);
		// Each view is made INVISIBLE before animateView is called, so it does not appear at full
		// opacity before its animation starts.
		title.setVisibility(View.INVISIBLE);
		ViewAnimations.animateView(title, R.anim.show, true, 250, 400);

		Pair pair = getVersionPair(context);

		TextView version = (TextView)findViewById(R.id.version);
		version.setVisibility(View.INVISIBLE);
		// The version string resource is formatted with the version name as its first argument and
		// the version code as its second, for example "", 0 when the lookup failed.
		version.setText(context.getString(R.string.version, pair.first, pair.second));
		ViewAnimations.animateView(version, R.anim.show, true, 250, 400);

		View submit = findViewById(R.id.submit);
		submit.setVisibility(View.INVISIBLE);
		ViewAnimations.animateView(submit, R.anim.scale_up, true, 250, 650);
		findViewById(R.id.submit).setOnClickListener(
				new TopUrlClickListener(this, context));

		View copyright = findViewById(R.id.copyright);
		copyright.setVisibility(View.INVISIBLE);
		ViewAnimations.animateView(copyright, R.anim.show, true, 1000, 1400);
	}

	@Override
	protected void onStart() {
		Logger.debug("AboutActivity");

		super.onStart();
		// Paired with activityStop in onStop, so EasyTracker sees one start and one stop per
		// visible period.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		Logger.debug("AboutActivity");

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
