/*
 * Builds the view for one tutorial page. The page index read from the fragment arguments under the
 * key position selects the image and message. The two arrays are parallel, so their entries must
 * stay in the same order, and PAGE_COUNT follows the image array's length.
 */
package jp.co.evbelio.android.launcher.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TutorialPageFragment extends Fragment
{
    public static final int[] PAGE_IMAGES = new int[]
    {
        R.drawable.tutorial_page1,
        R.drawable.tutorial_page2,
        R.drawable.tutorial_page3,
    };
    public static final int[] PAGE_MESSAGES = new int[]
    {
        R.string.tutorial_message1,
        R.string.tutorial_message2,
        R.string.tutorial_message3,
    };
    /**
     * Currently 3. Adding an image without a matching message would make PAGE_MESSAGES[position]
     * throw for the new index.
     */
    public static final int PAGE_COUNT = PAGE_IMAGES.length;
    
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.fragment_tutorial_page, container, false);
        Bundle args = getArguments();
        // Without arguments, the inflated layout is returned without an image or message.
        if (args != null) {
            // Bundle.getInt yields 0 when the key is absent. The value must lie between 0 and
            // PAGE_COUNT - 1, or the array access throws.
            int position = args.getInt("position");
            ImageView imageView =
                (ImageView) view.findViewById(R.id.thumbnail);
            imageView.setImageResource(PAGE_IMAGES[position]);
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(PAGE_MESSAGES[position]);
        }
        return view;
    }
}
