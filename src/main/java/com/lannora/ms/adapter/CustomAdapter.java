/*
 * Supplies the rows of a list of ItemEntity and also acts as that list's scroll listener. getView
 * reuses the passed-in row view or inflates listview_item, then fills the row's header text, icon
 * and content text. The header block is shown only where a row's title differs from the row before
 * it, so the data must be grouped by title for each section to get one header. onScroll passes the
 * title of the first visible row to a PinnedHeaderListView, so its pinned header follows the
 * section at the top.
 */
package com.lannora.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.common.PinnedHeaderListView;
import com.lannora.ms.entity.ItemEntity;

import java.util.List;

/**
 * Rows of the service lists; the first row of each section shows the section title, and the
 * pinned header follows the first visible row.
 */
public class CustomAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private Context mContext;
	private List<ItemEntity> data;

	public CustomAdapter(Context context, List<ItemEntity> data) {
		mContext = context;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item, null);
		}
		ItemEntity item = data.get(position);
		// Row 0 always starts a section; every later row compares its title with the one above it.
		// Titles A, A, B give headers on rows 0 and 2 only. Titles must be non-null, since equals
		// is called on them.
		boolean first = position == 0 || !item.getTitle().equals(data.get(position - 1).getTitle());
		convertView.findViewById(R.id.layout_header).setVisibility(first ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.header)).setText(item.getTitle());
		((ImageView) convertView.findViewById(R.id.content_icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.content)).setText(item.getContent());
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The bound check keeps data.get from throwing when firstVisibleItem is not below the data
		// size. List views of any other type are ignored.
		if (view instanceof PinnedHeaderListView && firstVisibleItem < data.size()) {
			((PinnedHeaderListView) view).configureHeaderView(data.get(firstVisibleItem).getTitle());
		}
	}
}
