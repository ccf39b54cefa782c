/*
 * Tests the dashboard's three wheel pickers. Each opens with items[0] centred, and a drag moves
 * the wheel two items on. OK sends that item's command to the scooter and writes it into the
 * dashboard label, while cancel sends nothing. pick runs the whole round for one picker and checks
 * the command text the scooter received.
 */
package com.ms.miniscooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The close time, max speed and sensitivity pickers. */
public class PickerTest extends PhoneTest {
	@Before
	public void connect() throws Exception {
		// Each test starts connected, so picks reach the scooter.
		start(true);
		phone.command("wait 1");
	}

	private List<String> shownItems() {
		ViewGroup wheel = (ViewGroup) phone.top().findViewById(R.id.myWheelView);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < wheel.getChildCount(); i++) {
			// The wheel's children are read top to bottom, one label per shown item.
			items.add(((TextView) wheel.getChildAt(i)).getText().toString());
		}
		return items;
	}

	/** Opens a picker, drags the wheel two items on and takes the centred one with OK. */
	private void pick(String row, int array, String sent, int shownAt, String shown) throws Exception {
		phone.command("tap " + row);
		String[] items = app.getResources().getStringArray(array);
		// The wheel wraps: items[4] sits above items[0], the centred first item.
		assertEquals(Arrays.asList(items[4], items[0], items[1]), shownItems());
		// An 80-pixel upward drag leaves items[2] in the middle.
		phone.command("swipe myWheelView -80");
		assertEquals(Arrays.asList(items[1], items[2], items[3]), shownItems());
		SelectActivity select = (SelectActivity) phone.top();
		// The centred label carries the highlight colour.
		assertEquals(0xFF07AF81, select.showtv.get(2).getCurrentTextColor());
		phone.command("tap tv_ok");
		phone.command("wait 1");
		// Commands are matched together with their newline, so a pick of "V 15" isn't confused
		// with a longer command that starts the same way.
		assertTrue(phone.scooter.received.toString().contains(sent + "\n"));
		assertEquals(shown, text(shownAt));
	}

	@Test
	public void okSendsTheCentredItemOfEachPicker() throws Exception {
		pick("rel_6", R.array.close_time, "V 15", R.id.tv_close_time, "15 M");
		pick("rel_7", R.array.max_speed, "W 10", R.id.tv_max_speed, "10km/h");
		pick("rel_8", R.array.sensitivitys, "X 3", R.id.tv_max_sensitivity, "3");
	}

	@Test
	public void cancelSendsNothing() throws Exception {
		phone.command("tap rel_7");
		// Even after the wheel has moved, cancel must send no "W " command and return to the
		// dashboard.
		phone.command("swipe myWheelView -40");
		phone.command("tap tv_cancle");
		phone.command("wait 1");
		assertEquals(ControlActivity.class.getName(), phone.screen());
		assertFalse(phone.scooter.received.toString().contains("W "));
	}
}
