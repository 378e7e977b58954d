/*
 * Builds a dialog with no title that can't be cancelled. Its content is a horizontal row holding
 * the system sync icon and the message, and the animation resource anim is started on the icon.
 */
package com.example.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a message beside a picture that turns with the given animation while data loads.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message, int anim) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key doesn't close the dialog, so whoever shows it must dismiss it.
		setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(32, 32, 32, 32);
		ImageView spinner = new ImageView(context);
		spinner.setImageResource(android.R.drawable.ic_popup_sync);
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(24, 0, 0, 0);
		layout.addView(spinner);
		layout.addView(text);
		setContentView(layout);
		spinner.startAnimation(AnimationUtils.loadAnimation(context, anim));
	}
}
