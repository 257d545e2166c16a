/*
 * Adapts a database Cursor to a RecyclerView, with an optional number of header rows placed before
 * the cursor rows. Positions below numberOfHeaders go to onBindHeaderHolder. A position p at or
 * above it maps to cursor row p minus numberOfHeaders, which subclasses bind in the Cursor
 * overload of onBindViewHolder. The cursor must have a BaseColumns._ID column, whose values serve
 * as stable item ids. swapCursor replaces the cursor and posts a full refresh to the main looper;
 * changeCursor does the same and then closes the old cursor.
 */
package com.draralix.musicsense.custom;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * False while there is no cursor; the item count then falls back to the headers alone, and
	 * binding a data row throws.
	 */
	protected boolean mDataValid;

	protected Cursor mCursor;

	/**
	 * Index of the _ID column in mCursor, or -1 when there is no cursor.
	 */
	protected int mRowIDColumn;

	/**
	 * A main-looper handler, so the refreshes posted from swapCursor run on the UI thread
	 * whichever thread swaps the cursor.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	protected int numberOfHeaders = 0;

	public CursorRecyclerAdapter(Cursor c) {
		init(c);
	}

	void init(Cursor c) {
		boolean cursorPresent = c != null;
		mCursor = c;
		mDataValid = cursorPresent;
		// getColumnIndexOrThrow throws if the cursor has no _ID column, so such a cursor is
		// rejected as soon as the adapter is built.
		mRowIDColumn = cursorPresent ? c.getColumnIndexOrThrow(BaseColumns._ID) : -1;
		setHasStableIds(true);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(position < numberOfHeaders) {
			onBindHeaderHolder(viewHolder, position);
		} else {
			if (!mDataValid) {
				throw new IllegalStateException("this should only be called when the cursor is valid");
			}
			// A closed cursor leaves the holder unbound instead of throwing.
			if (mCursor.isClosed()) {
				return;
			}
			// Example: with 2 headers, position 5 reads cursor row 3.
			if (!mCursor.moveToPosition(position - numberOfHeaders)) {
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}
			onBindViewHolder(viewHolder, mCursor);
		}

	}

	public abstract void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor);

	public void onBindHeaderHolder(RecyclerView.ViewHolder viewHolder, int position) {

	}

	public Cursor getCursor() {
		return mCursor;
	}

	@Override
	public int getItemCount() {
		if (mDataValid && mCursor != null) {
			// Example: 10 cursor rows and 1 header give 11 items.
			return mCursor.getCount() + numberOfHeaders;
		} else {
			return numberOfHeaders;
		}
	}

	@Override
	public long getItemId(int position) {
		// -1 is returned for header rows and whenever the id cannot be read; any exception from
		// the cursor is swallowed and also yields -1.
		long toReturn = -1;

		if(position < numberOfHeaders) {
			return toReturn;
		}

		try {
			if (hasStableIds() && mDataValid && mCursor != null && mCursor.moveToPosition(position - numberOfHeaders)) {
				toReturn = mCursor.getLong(mRowIDColumn);
			}
		}catch (Exception e){
		}

		return toReturn;
	}

	public void changeCursor(Cursor cursor) {
		// swapCursor returns null when the same cursor is passed again, so the current cursor is
		// not closed in that case.
		Cursor old = swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	public Cursor swapCursor(Cursor newCursor) {
		// Passing the current cursor changes nothing and triggers no refresh.
		if (newCursor == mCursor) {
			return null;
		}
		Cursor oldCursor = mCursor;
		mCursor = newCursor;
		if (newCursor != null) {
			mRowIDColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
			mDataValid = true;
			// notify the observers about the new cursor
			try {
				Log.d("MesDataChanged", "notifyDataSetChanged swapCursor");
				// The refresh is posted rather than called directly, so it runs on the main thread
				// after the current message, with the new cursor already in place.
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}


		} else {
			// With a null cursor, only the header rows remain after the posted refresh.
			mRowIDColumn = -1;
			mDataValid = false;
			// notify the observers about the lack of a data set
			try {
				Log.d("MesDataChanged", "notifyItemRangeChanged");
            	handler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The old cursor is returned still open, and the caller is responsible for it.
		return oldCursor;
	}

	protected void increaseNumberOfHeaders() {
		// The header count only affects positions and the item count; changing it does not notify
		// the RecyclerView by itself.
		numberOfHeaders++;
	}

	public CharSequence convertToString(Cursor cursor) {
		return cursor == null ? "" : cursor.toString();
	}

}
