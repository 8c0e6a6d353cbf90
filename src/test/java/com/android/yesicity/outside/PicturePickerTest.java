/*
 * Checks that the picture picker lists only the image files on external storage and reports how
 * many were picked. Four empty files are written, one of them a .txt, and the grid is expected to
 * settle at three entries. Picking two and pressing the button must show the toast "count2".
 */
package com.android.yesicity.outside;

import static com.android.yesicity.AppTestSupport.idle;
import static com.android.yesicity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.GridView;

import com.android.yesicity.PicturePickerAct;
import com.android.yesicity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PicturePickerTest {

	@Test
	public void pickedPicturesAreCounted() throws Exception {
		// Storage is marked mounted before the files are written and before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		for (String path : new String[] { "DCIM/a.jpg", "Pictures/b.png", "Download/c.jpg", "Download/notes.txt" }) {
			File f = new File(sd, path);
			f.getParentFile().mkdirs();
			// Empty files are enough here; notes.txt is the one expected to be left out of the
			// grid of three.
			new FileOutputStream(f).close();
		}
		PicturePickerAct picker = Robolectric.buildActivity(PicturePickerAct.class).setup().get();
		final GridView grid = (GridView) picker.findViewById(R.id.gv);
		// The grid fills in the background, so the test waits for the count of three.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Clicks positions 0 and 2 on new views, so two different pictures are picked whatever
		// order the files come in.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(2, null, grid).performClick();
		picker.findViewById(R.id.bt).performClick();
		idle();
		// The toast text holds the number of picked pictures after "count".
		assertEquals("count2", ShadowToast.getTextOfLatestToast());
	}
}
