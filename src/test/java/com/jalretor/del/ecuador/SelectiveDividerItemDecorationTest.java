/*
 * Puts a real RecyclerView with five 100 by 40 items into a Robolectric activity and swaps the
 * decoration's drawable for one that records its bounds and is 3 pixels high. After a 100 by 1000
 * layout it checks the top and bottom offsets of each position, then the rectangles drawn by
 * onDraw. Holders at adapter position 2 refuse a divider through DividerFilter.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The divider decoration on a laid-out vertical list whose item 2 refuses a divider. */
@RunWith(RobolectricTestRunner.class)
public class SelectiveDividerItemDecorationTest {

	private static final int ITEMS = 5;
	private static final int REFUSING = 2;
	private static final int DIVIDER = 3;

	static class Holder extends RecyclerView.ViewHolder
			implements SelectiveDividerItemDecoration.DividerFilter {
		Holder(View view) {
			super(view);
		}

		@Override
		public boolean shouldDrawDivider() {
			// False only at position 2, so that item must get no divider and no offset.
			return getAdapterPosition() != REFUSING;
		}
	}

	/** Records where the decoration draws its divider. */
	static class RecordingDivider extends ColorDrawable {
		final List<Rect> drawn = new ArrayList<Rect>();

		@Override
		public int getIntrinsicHeight() {
			// The decoration takes this height as the divider's thickness, which is why DIVIDER
			// appears in the expected offsets.
			return DIVIDER;
		}

		@Override
		public void draw(Canvas canvas) {
			// getBounds returns the drawable's own Rect, which the next setBounds changes, so a
			// copy is kept.
			drawn.add(new Rect(getBounds()));
		}
	}

	@Test
	public void offsetsAndDividersFollowHeaderPaddingAndFilter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		SelectiveDividerItemDecoration decoration =
				new SelectiveDividerItemDecoration(activity, null, LinearLayoutManager.VERTICAL);
		RecordingDivider divider = new RecordingDivider();
		// The private field is replaced by reflection so that each draw is recorded.
		ReflectionHelpers.setField(decoration, "divider", divider);
		list.addItemDecoration(decoration);
		list.setAdapter(new RecyclerView.Adapter<Holder>() {
			@Override
			public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = new View(parent.getContext());
				view.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
				return new Holder(view);
			}

			@Override
			public void onBindViewHolder(Holder holder, int position) {
			}

			@Override
			public int getItemCount() {
				return ITEMS;
			}
		});
		// Measuring and laying out creates and places the children; without it getChildAt returns
		// null and tops are unknown.
		list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 100, 1000);
		int padding = activity.getResources().getDimensionPixelOffset(R.dimen.material_padding);

		// {top, bottom} per position: the header (0) gets nothing, the first item (1) the padding
		// before it and the default padding, the refusing holder nothing, the last the padding after.
		int[][] expected = {{0, 0}, {DIVIDER + 2 * padding, 0}, {0, 0}, {DIVIDER + padding, 0},
				{DIVIDER + padding, padding}};
		Rect offsets = new Rect();
		for (int position = 0; position < ITEMS; position++) {
			// With a padding of p, position 1 must report 3 + 2p at the top, positions 3 and 4
			// report 3 + p, and position 4 adds p at the bottom.
			decoration.getItemOffsets(offsets, list.getChildAt(position), list, null);
			assertEquals("top of " + position, expected[position][0], offsets.top);
			assertEquals("bottom of " + position, expected[position][1], offsets.bottom);
		}

		decoration.onDraw(new Canvas(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888)), list, null);
		List<Rect> wanted = new ArrayList<Rect>();
		// Dividers are expected only where a top offset holds one (positions 1, 3 and 4), full
		// width and 3 pixels high from the child's top, in that order.
		for (int position : new int[] {1, 3, 4}) {
			int top = list.getChildAt(position).getTop();
			wanted.add(new Rect(0, top, 100, top + DIVIDER));
		}
		assertEquals(wanted, divider.drawn);
	}
}
