/*
 * Stand-in for TouchGallery's GalleryViewPager, which no registry serves: the pager that swipes
 * between the pictures.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
