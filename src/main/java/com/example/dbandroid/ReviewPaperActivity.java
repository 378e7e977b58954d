package com.example.dbandroid;

import android.os.Bundle;
import android.view.View;

import com.example.entity.ALLVARIABLE;

/**
 * Past issues: the items of the kind given in the extra type that have the extra papername, in
 * the search screen's grid without its search bar.
 */
public class ReviewPaperActivity extends SearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		findViewById(R.id.search_bar).setVisibility(View.GONE);
		showItems(ALLVARIABLE.getSelreviewpaper(), getIntent().getStringExtra("papername"), type);
	}
}
