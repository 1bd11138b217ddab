package cn.zenrorio.saf.app;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.zenrorio.saf.inject.Injector;

/**
 * List-backed BaseAdapter; subclasses supply getView and may replace {@link #mList} (even with null).
 */
public abstract class SAFAdapter<T> extends BaseAdapter {

	protected List<T> mList = new ArrayList<T>();

	public SAFAdapter() {
	}

	@Override
	public int getCount() {
		// A null list, which subclasses may assign, counts as empty instead of throwing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions still throw from the list.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow items when the list changes.
		return position;
	}

	/**
	 * Appends the items and refreshes the list; a null list is ignored.
	 */
	public void add(List<T> list) {
		if (list == null) {
			return;
		}
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Empties the adapter and refreshes the list. A fresh list is used, so a list handed in by the caller
	 * is left untouched.
	 */
	public void clear() {
		mList = new ArrayList<T>();
		notifyDataSetChanged();
	}

	/**
	 * View holder whose annotated fields are injected from the row view.
	 */
	public class SAFViewHolder {

		public SAFViewHolder(View convertView) {
			// Injection runs in the constructor, so the row view must already be inflated.
			Injector.injectInto(this, convertView);
		}
	}
}
