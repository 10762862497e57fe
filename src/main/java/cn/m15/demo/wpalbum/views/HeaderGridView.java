/*
 * Makes a GridView show full-width rows above its items by wrapping the caller's adapter.
 * addHeaderView wraps each header in a FrameLayout that measures itself at the grid's inner width.
 * setAdapter wraps the given adapter in HeaderAdapter, which reserves getNumColumns() cells per
 * header ahead of the real items and shifts every other position down by that many. The mHeaders
 * list is shared by both, and the cell count is recomputed on each call.
 */
package cn.m15.demo.wpalbum.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView whose header views each take a full row: a header fills the first cell of its row at
 * the grid's full width, and the other cells of the row are empty. Headers are added before
 * setAdapter.
 */
public class HeaderGridView extends GridView {
	private final ArrayList<View> mHeaders = new ArrayList<View>();

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The grid's measured width minus its horizontal padding: a 720 px grid with 16 px
				// padding on each side gives an exact 688 px.
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				// Before the grid has been measured this width is not positive, and the incoming
				// spec is kept unchanged.
				if (width > 0) {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};
		row.addView(v);
		mHeaders.add(row);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is passed through unwrapped, which clears the grid.
		super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			// Forwards change and invalidation from the wrapped adapter so the grid refreshes when
			// the real data changes.
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			// With 2 headers and 3 columns, positions 0 to 5 are header cells and position 6 maps
			// to wrapped item 0.
			return mHeaders.size() * getNumColumns();
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			// Header cells have no id of their own and report -1.
			return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because header cells are disabled even when every wrapped item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// The header type is negative, so the grid does not recycle header cells and never
			// hands one back as convertView to the wrapped adapter.
			return position < headerCells() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return mAdapter.getView(position - headerCells(), convertView, parent);
			}
			// Integer division picks the header for the row: with 3 columns, positions 3, 4 and 5
			// all belong to header 1.
			View header = mHeaders.get(position / getNumColumns());
			// Column 0 of the row gets the header itself, and the other columns get invisible
			// spacers.
			if (position % getNumColumns() == 0) {
				return header;
			}
			// The grid takes a row's height from its last cell, so the empty cells match the header.
			View empty = new View(getContext());
			empty.setVisibility(View.INVISIBLE);
			// getHeight is 0 until the header has been laid out.
			empty.setMinimumHeight(header.getHeight());
			return empty;
		}
	}
}
