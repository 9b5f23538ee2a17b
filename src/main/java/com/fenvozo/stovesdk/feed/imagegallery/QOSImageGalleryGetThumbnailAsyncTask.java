/*
 * Background task that loads micro thumbnails from MediaStore by each item's uid, stores each
 * bitmap it finds on its item, and shows the last result in imageView. setContext must be called
 * before execute because doInBackground reads mContext; the image view is optional.
 */
package com.fenvozo.stovesdk.feed.imagegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

@Deprecated
public class QOSImageGalleryGetThumbnailAsyncTask extends AsyncTask<QOSImageGalleryItem, Void, Bitmap> {
    
    private Context mContext;
    private ImageView imageView;
    
    @Override
    protected Bitmap doInBackground(QOSImageGalleryItem... params) {
        Bitmap bitmap = null;
        for (QOSImageGalleryItem item : params) {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), item.getUid(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if (bitmap != null) {
                item.setBitmap(bitmap);
            }
        }
        // Returns only the last item's bitmap, which can be null even when earlier items
        // succeeded.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
    }
    
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
