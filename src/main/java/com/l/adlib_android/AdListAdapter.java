package com.l.adlib_android;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The full-screen list's adapter: each item shows its image (if any), its title and its message.
 */
public class AdListAdapter extends BaseAdapter {

	private final AdViewFull owner;

	private final List<Map<String, Object>> listItems;

	public AdListAdapter(AdViewFull owner, List<Map<String, Object>> listItems) {
		this.owner = owner;
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = listItems.get(position);
		LinearLayout row = new LinearLayout(owner);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(8, 8, 8, 8);
		Bitmap bitmap = (Bitmap) item.get("image");
		if (bitmap != null) {
			ImageView imageView = new ImageView(owner);
			imageView.setAdjustViewBounds(true);
			imageView.setImageBitmap(bitmap);
			row.addView(imageView);
		}
		addText(row, (String) item.get("title"), Typeface.BOLD);
		addText(row, (String) item.get("message"), Typeface.NORMAL);
		return row;
	}

	private void addText(LinearLayout row, String value, int style) {
		if (value != null && !value.trim().equals("")) {
			TextView textView = new TextView(owner);
			textView.setTypeface(Typeface.DEFAULT, style);
			textView.setText(value);
			row.addView(textView);
		}
	}
}
