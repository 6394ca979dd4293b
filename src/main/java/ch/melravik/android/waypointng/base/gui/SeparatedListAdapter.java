package ch.melravik.android.waypointng.base.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import ch.melravik.android.waypointng.R;

import java.util.ArrayList;

/**
 * List made of sections: each section is a caption row followed by the rows of its own adapter.
 * Caption rows are not enabled, so only the rows of the sections can be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

	public final static int TYPE_SECTION_HEADER = 0;

	private final ArrayAdapter<String> headers;
	private final ArrayList<Adapter> sections = new ArrayList<>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<>(context, R.layout.list_header);
	}

	public void addSection(String section, Adapter adapter) {
		this.headers.add(section);
		this.sections.add(adapter);
	}

	/**
	 * Maps a position of this adapter to the running index of that row over the rows of all
	 * sections, caption rows not counted. Example: [caption, a0, a1, caption, b0] gives 0 for
	 * position 1 and 2 for position 4.
	 */
	public int getArrPos(int position) {
		int nArrPos = 0;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position > 0 && position < size) return nArrPos + position - 1;
			nArrPos += adapter.getCount();
			position -= size;
		}
		// Positions after the last section continue the count
		return nArrPos + position;
	}

	@Override
	public Object getItem(int position) {
		for (int s = 0; s < sections.size(); s++) {
			Adapter adapter = sections.get(s);
			int size = adapter.getCount() + 1;
			if (position == 0) return headers.getItem(s);
			if (position < size) return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) return TYPE_SECTION_HEADER;
			if (position < size) return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int s = 0; s < sections.size(); s++) {
			Adapter adapter = sections.get(s);
			int size = adapter.getCount() + 1;
			if (position == 0) return headers.getView(s, convertView, parent);
			if (position < size) return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}
}
