package com.gd.ca.mail.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Extends The Adapter interface. Any custom adapters putting use of the headers
 * in the StickyListHeaders library must implement this interface.
 *
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
     * Return a view to used as the header for the specified position. The
     * library will reuse the views that are created here by saving them in a
     * recycle queue. This works the same way as getView() in normal adapters.
	 * 
	 * @param position
     *            The position of the item within the adapter's data set whose
     *            header view we want.
	 * @param convertView
     *            The old view to reuse, if possible. Note: You should check
     *            that this view is non-null and of an appropriate type before
     *            using. If it is not possible to convert this view to display
     *            the correct data, this method can create a new view.
	 * @param parent
     *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
     * Get a header id associated with the specified position in the adapter.
     * You can return any ID, as long as all positions that are in the same
     * header have the same ID. Can not return the constant NO_ID.
	 * 
	 * @param position
     *            The position for which we want the header ID.
	 * @return A non-negative ID that is associated to the specified position.
	 */
	long getHeaderId(int position);

}
