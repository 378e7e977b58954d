/*
 * Stand-in for TouchGallery's UrlPagerAdapter, which no registry serves: each page shows the
 * picture at one address, loaded off the main thread.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page is a plain ImageView in this stub, whereas TouchGallery's adapter gives each
		// page a view that can be zoomed.
		final ImageView page = new ImageView(mContext);
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... url) {
				try (InputStream in = new URL(url[0]).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap picture) {
				page.setImageBitmap(picture);
			}
		}.execute(mResources.get(position));
		return page;
	}
}
