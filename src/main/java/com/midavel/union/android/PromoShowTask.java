/*
 * Builds and shows the promo dialog for the first game in PromoLoader.games, then records the
 * showing. It lays out a title, the cached promo image, the description and two buttons in a
 * vertical layout, and stores the dialog in PromoDialog.dialog for the listeners. It then sends a
 * show ping and bumps the show counter that buildPromoList compares with each game's limit. games
 * must be non-empty when it runs, or get(0) throws.
 */
package com.midavel.union.android;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.text.Html;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

final class PromoShowTask implements Runnable {
	
	/**
	 * The only constructor sets this to true, so the dialog always shows Exit rather than Later.
	 */
	final boolean exit;
	
	PromoShowTask() {
		exit = true;
	}
	
	@Override
	public final void run() {
		GameInfo info = PromoLoader.games.get(0);
		final Context context = UnionManager.activity;
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are in density-independent units: at density 2.0 the image is 520 by 360 pixels
		// and the dialog 600 wide.
		final int IMAGE_WIDTH = (int) (260 * density);
		final int IMAGE_HEIGHT = (int) (180 * density);
		final int minWidth = (int) (120 * density);
		final int margin = (int) (3 * density);

		// The panel theme brings no window decoration of its own; the window background below
		// supplies the frame.
		PromoDialog.dialog = new Dialog(context, android.R.style.Theme_Panel);
	    Window window = PromoDialog.dialog.getWindow();
	    window.setBackgroundDrawableResource(android.R.drawable.editbox_dropdown_dark_frame);
		int dialogWidth = (int) (300 * density);
		int dialogHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
		PromoDialog.dialog.addContentView(view, params);
		
		LinearLayout titleRow, gameImgRow, descRow, buttonRow;
		titleRow = new LinearLayout(context);
		gameImgRow = new LinearLayout(context);
		descRow = new LinearLayout(context);
		buttonRow = new LinearLayout(context);

		gameImgRow.setOrientation(LinearLayout.VERTICAL);

		titleRow.setGravity(Gravity.CENTER);
		gameImgRow.setGravity(Gravity.CENTER_HORIZONTAL);
		descRow.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER_HORIZONTAL);

		view.addView(titleRow);
		view.addView(gameImgRow);
		view.addView(descRow);
		view.addView(buttonRow);
		
		//title
		TextView textTitle = new TextView(context);
		
		textTitle.setText(Html.fromHtml(String.format("<font color='red'><b>%s</b></font>", info.name)));
		textTitle.setTextSize(17);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		titleRow.addView(textTitle, params);
		
		// promo image
		params = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);

		// One image row; the drawable is null until PromoImageLoader finishes, which leaves the
		// row blank.
		int n = 1;
		for (int i = 0; i < n; i++) {
			LinearLayout itemRow = new LinearLayout(context);
			itemRow.setBackgroundDrawable(info.promoImage.drawable);
			gameImgRow.addView(itemRow, params);
		}

		// description
		TextView textDescription = new TextView(context);
		textDescription.setText(Html.fromHtml(info.description));
		textDescription.setMaxLines(3);
		textDescription.setGravity(Gravity.CENTER);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		descRow.addView(textDescription, params);
		
		Button button;
		// button - negative
		OnClickListener negativeListener = new PromoCloseListener();
		button = new Button(context);
		button.setText(exit ? "Exit" : "Later");
		button.setMinWidth(minWidth);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		buttonRow.addView(button, params);
		// Exit hands the tap to the manager's dismiss listener rather than just closing this
		// dialog.
		button.setOnClickListener(exit ? UnionManager.dismissClickListener : negativeListener);

		// button - positive
		OnClickListener positiveListener = new PromoClickListener(exit);
		button = new Button(context);
		button.setText("Get it!");
		button.setMinWidth(minWidth);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		buttonRow.addView(button, params);
		button.setOnClickListener(positiveListener);
		// Focus starts on Get it!, and tapping the image acts the same.
		button.requestFocus();
		gameImgRow.setOnClickListener(positiveListener);
		
		UnionManager.showDialog(PromoDialog.dialog);
		
		final String pkgName = info.pkgName;
		// The template goes to sendTrackingPing with its placeholders unfilled, and it ends in
		// a=show where the click ping has a=click.
		final String trackingUrl = "http://m.exampleco.example/static/union.jpg?f=%s&v=%s&t=%s&d=%s&l=%s&a=show";
		UnionTracker.sendTrackingPing(pkgName, "single", exit, trackingUrl);
		
		String key = String.format("KEY_SHOW_PKGNAME_%s", pkgName);
		// Counts start at 0, so the first showing stores 1, and a game with limit 5 is picked for
		// five showings.
		int showCount = UnionTracker.prefs.getInt(key, 0) + 1;
		Editor editor = UnionTracker.prefs.edit();
		editor.putInt(key, showCount);
		editor.commit();
	}
}
