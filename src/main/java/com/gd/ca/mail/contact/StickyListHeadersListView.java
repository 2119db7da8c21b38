/*
 * Wraps a ListView in a FrameLayout and the StickyListHeadersAdapter in WrapperAdapter.
 * WrapperAdapter's rows are WrapperViews that put the section header above each section's first
 * item. On every scroll updateStickyHeader builds the header of the first visible item's section,
 * lays it over the list, and slides it up by its overlap with the next header in the list. Data
 * changes drop the pinned header so the next update rebuilds it. Listeners hear header taps,
 * changes of the pinned section and changes of its push-up offset.
 */
package com.gd.ca.mail.contact;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows carry their section's header above the first row of each section, with the
 * header of the top section pinned over the list. Positions are the adapter's own.
 */
public class StickyListHeadersListView extends FrameLayout {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		/**
		 * @param offset how far the pinned header is pushed up by the next section's header
		 */
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	private final ListView mList;
	private StickyListHeadersAdapter mAdapter;
	private View mHeader;
	/**
	 * mHeaderId is null while nothing is pinned; mHeader keeps the last header view even after
	 * clearing, so it can be handed back to the adapter for reuse.
	 */
	private Long mHeaderId;
	/**
	 * The last offset reported, so the offset listener hears only changes.
	 */
	private int mHeaderOffset;
	private boolean mAreHeadersSticky = true;
	private boolean mDrawingListUnderStickyHeader = true;
	private int mStickyHeaderTopOffset;
	private OnHeaderClickListener mOnHeaderClickListener;
	private OnStickyHeaderOffsetChangedListener mOnStickyHeaderOffsetChangedListener;
	private OnStickyHeaderChangedListener mOnStickyHeaderChangedListener;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new ListView(context);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Each scroll recomputes from the first visible position which header is pinned
				// and how far it is pushed.
				updateStickyHeader(firstVisibleItem);
			}
		});
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mAdapter = adapter;
		final WrapperAdapter wrapper = new WrapperAdapter();
		// The wrapper has no data of its own, so the adapter's change notices are passed on to it,
		// after dropping a pinned header whose section may be gone.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				clearStickyHeader();
				wrapper.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				clearStickyHeader();
				wrapper.notifyDataSetInvalidated();
			}
		});
		mList.setAdapter(wrapper);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
		mOnStickyHeaderChangedListener = listener;
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
		mOnStickyHeaderOffsetChangedListener = listener;
	}

	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		// Each of these setters re-runs the pinning with the current first position, so the change
		// shows without waiting for a scroll.
		updateStickyHeader(mList.getFirstVisiblePosition());
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		updateStickyHeader(mList.getFirstVisiblePosition());
	}

	public void setStickyHeaderTopOffset(int stickyHeaderTopOffset) {
		mStickyHeaderTopOffset = stickyHeaderTopOffset;
		updateStickyHeader(mList.getFirstVisiblePosition());
	}

	public void setFastScrollEnabled(boolean enabled) {
		mList.setFastScrollEnabled(enabled);
	}

	public void setFastScrollAlwaysVisible(boolean alwaysVisible) {
		mList.setFastScrollAlwaysVisible(alwaysVisible);
	}

	public void setSelection(int position) {
		mList.setSelection(position);
	}

	private void clearStickyHeader() {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mHeaderId = null;
		mHeaderOffset = 0;
		// Undoes the top padding updateStickyHeader adds when the list is not drawn under the
		// header.
		mList.setPadding(0, 0, 0, 0);
	}

	/**
	 * Pins the header of the section of firstVisibleItem and pushes it up as the next section's
	 * header reaches it.
	 */
	private void updateStickyHeader(int firstVisibleItem) {
		// Nothing is pinned without an adapter, with sticky headers off, or when the first
		// position is past the end, as after the data shrinks.
		if (mAdapter == null || !mAreHeadersSticky || firstVisibleItem >= mAdapter.getCount()) {
			clearStickyHeader();
			return;
		}
		long headerId = mAdapter.getHeaderId(firstVisibleItem);
		// The null check must come first: mHeaderId is a Long that is unboxed for this comparison,
		// and unboxing null throws.
		if (mHeaderId == null || mHeaderId != headerId) {
			if (mHeader != null) {
				removeView(mHeader);
			}
			// The old header goes back as the convertView, so the adapter can rebind it instead of
			// inflating a new one.
			mHeader = mAdapter.getHeaderView(firstVisibleItem, mHeader, this);
			addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The captured position is the first visible item when this section was pinned, not
			// necessarily the section's first row.
			final int position = firstVisibleItem;
			final long id = headerId;
			mHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnHeaderClickListener != null) {
						mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, position, id, true);
					}
				}
			});
			// The header has just been added and not yet laid out, so it is measured at this
			// view's width to learn its height now.
			mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderId = headerId;
			if (mOnStickyHeaderChangedListener != null) {
				mOnStickyHeaderChangedListener.onStickyHeaderChanged(this, mHeader, firstVisibleItem, headerId);
			}
		}
		// Example: top offset 0 and a 40 px header give headerBottom 40. If the next row with a
		// header starts at top 25, offset is 15 and the header sits at -15. A row at 40 or lower
		// gives offset 0.
		int headerBottom = mStickyHeaderTopOffset + mHeader.getMeasuredHeight();
		int offset = 0;
		// The search starts at child 1 because child 0 is the row under the pinned header; only
		// the first later row that carries a header counts.
		for (int i = 1; i < mList.getChildCount(); i++) {
			View child = mList.getChildAt(i);
			if (child instanceof WrapperView && ((WrapperView) child).header != null) {
				offset = Math.max(0, headerBottom - child.getTop());
				break;
			}
		}
		mHeader.setTranslationY(mStickyHeaderTopOffset - offset);
		// With drawing under the header off, the list is padded by headerBottom so its first row
		// starts below the pinned header.
		mList.setPadding(0, mDrawingListUnderStickyHeader ? 0 : headerBottom, 0, 0);
		if (offset != mHeaderOffset) {
			mHeaderOffset = offset;
			if (mOnStickyHeaderOffsetChangedListener != null) {
				mOnStickyHeaderOffsetChangedListener.onStickyHeaderOffsetChanged(this, mHeader, offset);
			}
		}
	}

	/**
	 * One row of the list: the adapter's item, with its section's header above it when it is the
	 * first row of the section.
	 */
	private static class WrapperView extends LinearLayout {
		/**
		 * header is this row's header or null. recycledHeader keeps the last header even in rows
		 * without one, so getView can reuse it.
		 */
		View header;
		View recycledHeader;
		View item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void update(View header, View item) {
			// Clearing first lets one WrapperView be recycled for rows with or without a header.
			removeAllViews();
			if (header != null) {
				recycledHeader = header;
				addView(header);
			}
			this.header = header;
			this.item = item;
			addView(item);
		}
	}

	/**
	 * Count, items and ids pass through unchanged, so list positions, including those given to
	 * item-click listeners, are the adapter's own.
	 */
	private class WrapperAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(getContext());
			View item = mAdapter.getView(position, wrapper.item, wrapper);
			View header = null;
			final long headerId = mAdapter.getHeaderId(position);
			// A row starts a section when it is row 0 or its header id differs from the row
			// before. Ids A, A, B give headers on rows 0 and 2.
			if (position == 0 || mAdapter.getHeaderId(position - 1) != headerId) {
				header = mAdapter.getHeaderView(position, wrapper.recycledHeader, wrapper);
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnHeaderClickListener != null) {
							mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, position, headerId, false);
						}
					}
				});
			}
			wrapper.update(header, item);
			return wrapper;
		}
	}
}
