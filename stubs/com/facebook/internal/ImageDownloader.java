// Stand-in for the Facebook SDK's ImageDownloader: downloads the image off the main thread and
// answers the request's callback on the main thread.
package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {
    public static void downloadAsync(final ImageRequest request) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    InputStream in = new URL(request.imageUri.toString()).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) {
                        error = new IOException("Not an image: " + request.imageUri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final ImageResponse response = new ImageResponse(bitmap, error);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onCompleted(response);
                    }
                });
            }
        }.start();
    }
}
