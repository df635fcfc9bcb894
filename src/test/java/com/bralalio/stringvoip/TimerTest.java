/*
 * Checks that a 400-character name scrolls sideways within 350 ms of main-looper time after its
 * field loses focus, and that the scroll position holds once focus returns.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import java.time.Duration;
import org.junit.Test;

public class TimerTest extends DialerCase {

	@Test
	public void aNameWiderThanItsFieldScrollsUntilTheFieldTakesFocus() throws Exception {
		loginAsAlice();
		EditText name = (EditText) activity.findViewById(R.id.contact_name);
		name.setText(new String(new char[400]).replace('\0', 'W'));
		name.requestFocus();
		// Focus moves away from the name field, since the scrolling is expected only while that
		// field lacks focus.
		activity.findViewById(R.id.sip_number).requestFocus();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		int scrolled = name.getScrollX();
		assertTrue(scrolled > 0);

		name.requestFocus();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertEquals(scrolled, name.getScrollX());
	}
}
