package jp.co.evbelio.android.launcher.search;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.evbelio.android.launcher.search.adapter.AppAdapter;
import jp.co.evbelio.android.launcher.search.model.Indexed;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void firstRunGoesThroughTheTutorialToTheApps() {
		Device.installApps("Camera", "Calendar", "Mail");
		MainActivity main = Device.launch().get();

		assertTrue(Device.goThroughTutorial(main));

		assertTrue(Device.titles(Device.adapter(main, AppAdapter.class)).contains("Calendar"));
		List<String> indexed = new ArrayList<String>();
		for (Indexed item : main.getContentsFragment().getInfos().getIndexeds()) {
			indexed.add(item.getTitle());
		}
		assertTrue(indexed.containsAll(Arrays.asList("Camera", "Calendar", "Mail")));
	}
}
