/*
 * Grid adapter over the gallery's own item list, so selection changes the activity makes to those
 * items appear on the next redraw. getView reuses cells through a holder kept in the row tag. It
 * stores each running thumbnail task in the image view's tag so that a reused cell can cancel it.
 * Selected cells show an overlay and their number.
 */
package com.fenvozo.stovesdk.feed.imagegallery;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.utils.S;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class QOSImageGalleryGridAdapter extends ArrayAdapter<QOSImageGalleryItem> {

    private Context mContext;
    private int layoutResourceID;
    private List<QOSImageGalleryItem> mList;
    private View cameraView;
    /**
     * Position threshold. A reused cell's pending task is cancelled at every position, not only
     * below INTERVAL.
     */
    private static final int INTERVAL = 20;
    private ContentResolver resolver;

    private List<QOSImageGalleryGetThumbnailAsyncTask> mListTask;
    
    public QOSImageGalleryGridAdapter(Context context, int resource, List<QOSImageGalleryItem> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.layoutResourceID = resource;
        this.mList = objects;

        this.resolver = mContext.getContentResolver();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getPosition(QOSImageGalleryItem item) {
        return mList.indexOf(item);
    }

    @Override
    public QOSImageGalleryItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StoveImageGalleryItemHolder holder = null;
        // A null convertView means a new cell: it is inflated and its holder built once, while
        // reused cells get the holder back from the row tag.
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(layoutResourceID, parent, false);

            holder = new StoveImageGalleryItemHolder();
            holder.imageView = (ImageView) row.findViewById(S.getIdsId(mContext,"imageview_gallery_grid_adapter"));
            holder.viewSelection = row.findViewById(S.getIdsId(mContext,"view_selection_gallery_grid_adapter"));
            holder.textViewIndex = (TextView) row.findViewById(S.getIdsId(mContext,"textview_index__gallery_grid_adapter"));
            row.setTag(holder);
        } else {
            holder = (StoveImageGalleryItemHolder)row.getTag();
        }

        QOSImageGalleryItem item = mList.get(position);
        
        // Cancels the task a recycled view still holds, so a late result does not paint over this
        // row. This runs for every position.
        if (holder.imageView.getTag() != null) {
            QOSImageGalleryGetThumbnailAsyncTask task = (QOSImageGalleryGetThumbnailAsyncTask) holder.imageView.getTag();
            // Cancelling a task that has already finished or been cancelled just returns false, so
            // a stale tag left on the view does nothing more.
            task.cancel(true);

            // Blanks the cell so a reused one shows no old picture while a new thumbnail loads.
            holder.imageView.setImageResource(android.R.color.transparent);
        }

        // A bitmap cached on the item, such as the camera tile's or one a thumbnail task stored,
        // is drawn at once with no task.
        if (item.getBitmap() != null) {
            holder.imageView.setImageBitmap(item.getBitmap());
        } else {
            // Only items with a uri start a thumbnail task, though the task itself loads by uid.
            if (item.getUri() != null) {
                QOSImageGalleryGetThumbnailAsyncTask task = new QOSImageGalleryGetThumbnailAsyncTask();
                task.setContext(mContext);
                task.setImageView(holder.imageView);

                // The tag is set before execute so the next reuse of this cell can find and cancel
                // the task.
                holder.imageView.setTag(task);
                task.execute(item);

                if (mListTask == null) {
                    mListTask = new ArrayList<QOSImageGalleryGetThumbnailAsyncTask>();
                }
                mListTask.add(task);
            }
        }

        if (item.isSelected()) {
            holder.viewSelection.setVisibility(View.VISIBLE);
            holder.textViewIndex.setVisibility(View.VISIBLE);

            // Shows the stored number, with 0 shown as 1; for example, number 3 shows "3", and a
            // selected item still at 0 shows "1".
            holder.textViewIndex.setText(String.valueOf(item.getIndex() == 0 ? 1 : item.getIndex()));
        } else {
            holder.viewSelection.setVisibility(View.GONE);
            holder.textViewIndex.setVisibility(View.GONE);
            holder.textViewIndex.setText("");
        }

        return row;

    }

    private class StoveImageGalleryItemHolder {
        public ImageView imageView;
        public View viewSelection;
        public TextView textViewIndex;
    }
}
