/*
 * Image location, cache file name and decoded drawable; PromoLoader fills the first two,
 * PromoImageLoader the last.
 */
package com.midavel.union.android;

import android.graphics.drawable.Drawable;

public final class PromoImage{
	String imageUrl;
	public String imageFileName;
	public Drawable drawable;
	
	final String baseUrl;
	
	public PromoImage(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
