/*
 * Checks that Utils turns a colour, size and alignment index into a position in its note layout
 * list, and back into the colour index, by comparing Android resource entry names. It also checks
 * that stored note text is cut into pages on a separator string.
 */
package com.mitaria.easypad.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.mitaria.easypad.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NoteLayoutPosTest extends AppTest {

	@Test
	public void layoutPositionPicksTheLayoutOfColourSizeAndAlignment() {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		String[] sizes = { "", "_medium", "_large", "_extra_large" };
		String[] aligns = { "", "_left", "_right" };
		assertEquals(24, Utils.getNoteDrawable().size());
		for (int c = 0; c < 24; c++) {
			String drawable = r.getResourceEntryName(Utils.getNoteDrawable().get(c));
			assertEquals(drawable + "_mini", r.getResourceEntryName(Utils.getNoteDrawableMini().get(c)));
			// A drawable entry named "note_a" gives the design suffix "_a", and one not starting
			// with "note", such as "b", gives "_b".
			String design = drawable.startsWith("note") ? drawable.substring(4) : "_" + drawable;
			for (int s = 0; s < sizes.length; s++) {
				for (int a = 0; a < aligns.length; a++) {
					int pos = Utils.getLayoutPosByParams(c, s, a);
					// For example, s = 1 and a = 2 expect "main_widget" + design + "_right" +
					// "_medium".
					assertEquals("main_widget" + design + aligns[a] + sizes[s],
							r.getResourceEntryName(Utils.getNoteLayout().get(pos)));
					assertEquals(c, Utils.getDrawablePosByLayoutPos(pos));
					assertEquals(c, Utils.getDrawableMiniPosByLayoutPos(pos));
				}
			}
		}
	}

	@Test
	public void storedPagesSplitOnTheSeparator() {
		String sep = "@@@@@@@@@EASYPAD@@@@@@@@@";
		assertArrayEquals(new String[] { "a", " ", "b" }, Utils.parseNotePages("a" + sep + " " + sep + "b"));
		// Empty input still gives one empty page.
		assertArrayEquals(new String[] { "" }, Utils.parseNotePages(""));
		// Trailing empty pages are dropped, while the blank middle page in the first case is kept.
		assertArrayEquals(new String[] { "a" }, Utils.parseNotePages("a" + sep + sep));
	}
}
