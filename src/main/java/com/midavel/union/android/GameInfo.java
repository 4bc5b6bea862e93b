/*
 * One promoted game, filled by PromoLoader.buildPromoList from a games entry.
 */
package com.midavel.union.android;

public final class GameInfo {
	String pkgName;
	String name;
	PromoImage promoImage;
	String description;
	int showLimit;
}
