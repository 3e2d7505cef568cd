package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * Hosts a TagFragment for the Taggable given in the "taggable" extra. The add action is shown only
 * while the tag field has text.
 */
public class TagsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("TagsActivity");

		super.onCreate(savedInstanceState);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			TagFragment tagFragment = new TagFragment();
			Bundle args = new Bundle();
			args.putParcelable("taggable", getIntent().getParcelableExtra("taggable"));
			tagFragment.setArguments(args);
			getFragmentManager().beginTransaction().replace(
					android.R.id.content, tagFragment, "tagsFragment").commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.debug("TagsActivity");

		getMenuInflater().inflate(R.menu.tags, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Logger.debug("TagsActivity");

		boolean hasText = false;
		FragmentManager manager = getFragmentManager();
		TagFragment tagFragment = (TagFragment) manager.findFragmentByTag("tagsFragment");
		// The menu can be prepared before the fragment's view exists; the action then stays hidden.
		if (tagFragment != null && tagFragment.getView() != null) {
			TextView edit = (TextView) tagFragment.getView().findViewById(R.id.edit);
			hasText = !TextUtils.isEmpty(edit.getText());
		}
		menu.findItem(R.id.action_add).setVisible(hasText);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.debug("TagsActivity");

		if (item.getItemId() == R.id.action_add) {
			TagFragment tagFragment = (TagFragment) getFragmentManager().findFragmentByTag("tagsFragment");
			if (tagFragment != null) {
				tagFragment.refreshTags();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		Logger.debug("TagsActivity");

		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		Logger.debug("TagsActivity");

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
