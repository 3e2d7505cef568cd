package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Timer;

import jp.co.evbelio.android.launcher.search.adapter.ContentPagerAdapter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.ViewAnimations;

/**
 * First-run tutorial. Its pages lead to the submit button, which runs InitializeTask when the app
 * has never been initialized, then fades out and returns to MainActivity.
 */
public class TutorialActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("TutorialActivity");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager()));

		View previous = findViewById(R.id.previous);
		View next = findViewById(R.id.next);
		TutorialViewIndicator indicator = (TutorialViewIndicator) findViewById(R.id.indicator);

		previous.setOnClickListener(new TutorialPreviousClickListener(this, pager));
		next.setOnClickListener(new TutorialNextClickListener(this, pager));
		pager.setOnPageChangeListener(new TutorialPageChangeListener(this, previous, next, indicator));
		findViewById(R.id.submit).setOnClickListener(new TutorialStartClickListener(this));

		updateNavButtons(pager.getCurrentItem(), previous, next);
		indicator.setCurrentPage(pager.getCurrentItem());
	}

	@Override
	protected void onResume() {
		Logger.debug("TutorialActivity");

		super.onResume();
		// The keyboard the launcher may have left open is hidden once the window is shown.
		new Timer(true).schedule(new HideKeyboardTimerTask(this), 300L);
	}

	@Override
	protected void onStart() {
		Logger.debug("TutorialActivity");

		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		Logger.debug("TutorialActivity");

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	void movePage(ViewPager pager, int step) {
		Logger.debug("TutorialActivity");

		int index = Math.max(0, Math.min(pager.getCurrentItem() + step, TutorialPageFragment.PAGE_COUNT - 1));
		pager.setCurrentItem(index, true);
	}

	/** Hides the previous button on the first page and the next button on the last. */
	void updateNavButtons(int index, View previous, View next) {
		previous.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
		next.setVisibility(index == TutorialPageFragment.PAGE_COUNT - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	void hideViews(View clicked) {
		Logger.debug("TutorialActivity");

		ViewAnimations.hideView(clicked);
		ViewAnimations.hideView(findViewById(R.id.previous));
		ViewAnimations.hideView(findViewById(R.id.next));
		ViewAnimations.hideView(findViewById(R.id.indicator));
		ViewAnimations.hideView(findViewById(R.id.pager));
	}

	/** Starts initialization once the hide animations have had time to run. */
	void scheduleDelayedTask() {
		Logger.debug("TutorialActivity");

		findViewById(R.id.container).postDelayed(new Runnable() {
			@Override
			public void run() {
				new InitializeTask(TutorialActivity.this).execute();
			}
		}, 500L);
	}

	void fadeOutView(View view, long duration) {
		Logger.debug("TutorialActivity");

		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(duration);
		anim.setAnimationListener(new HideViewAnimationListener(this, view));
		view.startAnimation(anim);
	}

	void goToLauncher() {
		Logger.debug("TutorialActivity");

		setResult(Activity.RESULT_OK);
		finish();
	}

	/** Initialization is done: the progress goes and the background fades out to the launcher. */
	void hideProgress() {
		Logger.debug("TutorialActivity");

		findViewById(R.id.progress).setVisibility(View.GONE);
		fadeOutView(findViewById(R.id.background), 1800L);
	}

	/** A max of -1 means initialization has finished. */
	void updateInitProgress(int max, int value) {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		if (max == -1) {
			progress.setProgress(progress.getMax());
		} else {
			progress.setMax(max);
			progress.setProgress(value);
		}
	}

}
