/*
 * Drives one first launch of the app under Robolectric and reports what the screen shows, as
 * printed text and as a PNG image. The steps run in a fixed order. The apps are installed before
 * the launch, so the app card has rows. The tutorial is finished before the contents fragment is
 * read. The decor view is measured and laid out by hand at the display's pixel size before it is
 * drawn, so the image has that size.
 */
package jp.co.evbelio.android.launcher.search;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * The README's start: the host's part only. It gives the device a few launcher apps, launches
 * MainActivity, goes through the tutorial, then writes target/start.png and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		Device.installApps("Alarm", "Browser", "Calendar", "Camera", "Mail", "Maps", "Music");
		MainActivity main = Device.launch().get();
		// Device.lastToast() is read twice, and the toast text is printed only when it is not
		// null.
		System.out.println("tutorial done, initialized: " + Device.goThroughTutorial(main)
				+ (Device.lastToast() == null ? "" : ", toast: " + Device.lastToast()));
		ContentsFragment contents = Device.contents(main);

		View root = main.getWindow().getDecorView();
		int width = root.getResources().getDisplayMetrics().widthPixels;
		int height = root.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs force the decor view to the full display size, and the pixel count follows
		// from the configured w360dp-h640dp qualifiers and the density.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// With GraphicsMode NATIVE, drawing onto this canvas fills the bitmap with real pixels.
		root.draw(new Canvas(bitmap));
		// The path is resolved against the working directory, so the target directory must already
		// exist or the stream cannot be opened. try-with-resources closes the stream even when
		// compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png (" + width + "x" + height + ")");

		// The tabs view is cast to AbsListView, and each of its items to Contentable, so the strip
		// can print each item's key in adapter order.
		Adapter tabs = ((AbsListView) main.findViewById(R.id.tabs)).getAdapter();
		StringBuilder strip = new StringBuilder("tab strip:");
		for (int i = 0; i < tabs.getCount(); i++) {
			strip.append(' ').append(((Contentable) tabs.getItem(i)).getKey());
		}
		System.out.println(strip);
		// One line is printed per adapter of the contents fragment, labelled with the adapter's
		// class name.
		for (ContentsAdapter adapter : contents.adapters) {
			System.out.println("card " + adapter.getClass().getSimpleName() + ": " + Device.titles(adapter));
		}
	}
}
