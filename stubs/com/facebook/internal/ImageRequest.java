// Stand-in for the Facebook SDK's ImageRequest: an image URL on the Graph server and the callback
// that ImageDownloader answers.
package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

public class ImageRequest {
    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    final Uri imageUri;
    final Callback callback;

    private ImageRequest(Uri imageUri, Callback callback) {
        this.imageUri = imageUri;
        this.callback = callback;
    }

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse(GraphRequest.baseUrl()).buildUpon().appendPath(userId).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }

    public static class Builder {
        private final Uri imageUri;
        private Callback callback;

        public Builder(Context context, Uri imageUri) {
            this.imageUri = imageUri;
        }

        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            return this;
        }

        public Builder setCallerTag(Object callerTag) {
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(imageUri, callback);
        }
    }
}
