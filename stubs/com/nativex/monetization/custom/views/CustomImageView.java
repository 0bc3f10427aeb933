// Stand-in for NativeX's CustomImageView: an ImageView that downloads its image (HTTP GET) off the main thread.
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class CustomImageView extends ImageView {
	private volatile String url;

	public CustomImageView(Context context) {
		super(context);
	}

	public void setImageFromInternet(final String imageUrl) {
		android.util.Log.d("Stub", "CustomImageView.setImageFromInternet " + imageUrl);
		url = imageUrl;
		if (imageUrl == null || imageUrl.length() == 0) return;
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					post(new Runnable() {
						public void run() {
							if (imageUrl.equals(url)) setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					android.util.Log.d("Stub", "CustomImageView download failed " + e);
				}
			}
		}.start();
	}

	public void release() {
		android.util.Log.d("Stub", "CustomImageView.release");
		url = null;
		setImageBitmap(null);
	}
}
