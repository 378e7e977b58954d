package com.example.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dbandroid.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows item rows in a grid with gridview_item: the name, the date and the cover picture at
 * picUrl, which is loaded off the main thread and kept for the rows shown again.
 */
public class LoadImagesAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private final Map<String, Bitmap> pictures = new HashMap<String, Bitmap>();

	public LoadImagesAdapter(Context context, List<HashMap<String, Object>> list, GridView gridView) {
		super(context, R.layout.gridview_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.gridview_item, parent, false);
		HashMap<String, Object> item = getItem(position);
		((TextView) view.findViewById(R.id.ItemText)).setText((String) item.get("papername"));
		((TextView) view.findViewById(R.id.ItemTime)).setText((String) item.get("ItemTime"));
		final String picUrl = (String) item.get("picUrl");
		final ImageView image = (ImageView) view.findViewById(R.id.ItemImage);
		// The tag tells, when the picture arrives, whether the view still shows this row.
		image.setTag(picUrl);
		image.setImageBitmap(pictures.get(picUrl));
		if (!pictures.containsKey(picUrl)) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					try {
						return DbAndroidTool.loadBitmap(picUrl);
					} catch (IOException e) {
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap picture) {
					pictures.put(picUrl, picture);
					if (picUrl.equals(image.getTag())) {
						image.setImageBitmap(picture);
					}
				}
			}.execute();
		}
		return view;
	}
}
