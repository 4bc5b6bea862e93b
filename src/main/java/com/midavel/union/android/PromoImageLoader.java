/*
 * Background thread that caches a promo image in app-private storage and decodes it into the
 * PromoImage's drawable. It downloads only when the cache file is missing or empty. It deletes a
 * failed or empty download, and also a cached file that decodes to no bitmap, so the next run
 * fetches it again.
 */
package com.midavel.union.android;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class PromoImageLoader extends Thread{
	
	final PromoImage promoImage;
	
	PromoImageLoader(PromoImage promoImage) {
		this.promoImage = promoImage;
	}

	@Override
	public final void run() {
		File file = UnionManager.activity.getFileStreamPath(promoImage.imageFileName);
		// A zero-length file counts as missing, so an earlier empty write is retried.
		if (!file.exists() || file.length() == 0) {
			InputStream in = UnionUtils.openStream(promoImage.imageUrl);
			if (in != null) {
				boolean err = false;
				FileOutputStream out = null;
				String fileName = promoImage.imageFileName;
				try {
					out = UnionManager.activity.openFileOutput(fileName, Context.MODE_PRIVATE);
					int b;
					while (true) {
						b = in.read();
						if (b == -1) {
							break;
						} else {
							out.write(b);
						}
					}
				} catch (Exception e) {
					err = true;
					e.printStackTrace(System.err);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace(System.err);
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace(System.err);
						}
					}
				}
				File f = UnionManager.activity.getFileStreamPath(fileName);
				// Removing a partial file keeps the existence check above from treating it as
				// cached.
				if (err || (f.exists() && f.length() == 0)) {
					f.delete();
				}
			}
		}
		try {
			InputStream in = UnionManager.activity.openFileInput(promoImage.imageFileName);
			promoImage.drawable = new BitmapDrawable(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		if (promoImage.drawable == null || ((BitmapDrawable) promoImage.drawable).getBitmap() == null) {
			UnionManager.activity.getFileStreamPath(promoImage.imageFileName).delete();
		}
	}
}
