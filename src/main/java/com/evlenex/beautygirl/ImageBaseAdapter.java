package com.evlenex.beautygirl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * The Gallery's adapter over the pictures' paths. The bitmaps it decodes are kept in
 * MainActivity.dataCache by position, which MainActivity frees.
 */
public class ImageBaseAdapter extends BaseAdapter {

	private Context context;
	private List<String> paths;
	private MainActivity father;

	public ImageBaseAdapter(Context context, List<String> paths, MainActivity father) {
		this.context = context;
		this.paths = paths;
		this.father = father;
	}

	public int getCount() {
		return paths.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		Bitmap bitmap = father.dataCache.get(position);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeFile(paths.get(position));
			father.dataCache.put(position, bitmap);
		}
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(father.width * 3 / 4,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
