/*
 * Shows a color picker for one preference, whose key and action bar title come in as the "key" and
 * "title" intent extras. If either extra is missing, or there is no action bar, setup stops early
 * and no picker is added. OK stores the picker's current color under that key and raises the
 * change flags that MainActivity.onResume reads to redraw its contents. Both OK and Cancel finish
 * with a matching result code.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Prefs;

public class ColorsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("ColorsActivity");

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		// A key of 0 counts as missing; nothing is shown, and OK later does nothing for the same
		// reason.
		int key = intent.getIntExtra("key", 0);
		if (key == 0) {
			return;
		}

		CharSequence title = intent.getCharSequenceExtra("title");
		if (TextUtils.isEmpty(title)) {
			return;
		}

		ActionBar bar = getActionBar();
		if (bar == null) {
			return;
		}

		bar.setTitle(title);

		FragmentManager manager = getFragmentManager();
		ColorPickerFragment pickerFragment = new ColorPickerFragment();
		Bundle args = new Bundle();
		args.putInt("key", key);
		pickerFragment.setArguments(args);
		// The "colorsFragment" tag must match the lookup in onOptionsItemSelected. A recreated
		// activity keeps the picker restored from its saved state.
		if (savedInstanceState == null) {
			manager.beginTransaction().replace(
					android.R.id.content, pickerFragment, "colorsFragment").commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.debug("ColorsActivity");

		getMenuInflater().inflate(R.menu.colors, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.debug("ColorsActivity");

		boolean result = true;

		// The key is read again from the intent because it is not kept in a field.
		if (item.getItemId() == R.id.action_ok) {
			Intent intent = getIntent();
			if (intent == null) {
				return result;
			}

			int key = intent.getIntExtra("key", 0);
			if (key == 0) {
				return result;
			}

			FragmentManager manager = getFragmentManager();
			// The picker is found through the tag used in onCreate; if it is absent, OK returns
			// true without saving or closing.
			ColorPickerFragment pickerFragment = (ColorPickerFragment)manager.findFragmentByTag("colorsFragment");
			if (pickerFragment == null) {
				return result;
			}

			Context context = getApplicationContext();
			// The int key is passed to Prefs the same way as the R.string keys below, so the color
			// is stored under the caller's chosen preference.
			Prefs.putInt(context, key, pickerFragment.getCurrentColor());
			// key_is_something_up makes MainActivity.onResume look at its change flags, and
			// key_was_changed_colors selects its updateView branch, which clears the flag.
			Prefs.putBoolean(context, R.string.key_is_something_up, true);
			Prefs.putBoolean(context, R.string.key_was_changed_colors, true);

			setResult(Activity.RESULT_OK);
			finish();
		} else if (item.getItemId() == R.id.action_cancel) {
			// Cancel writes nothing to Prefs, so the caller's screen keeps its old colors.
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onStart() {
		Logger.debug("ColorsActivity");

		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		Logger.debug("ColorsActivity");

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
