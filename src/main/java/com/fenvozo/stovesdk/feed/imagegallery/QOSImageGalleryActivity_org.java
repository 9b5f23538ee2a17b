/*
 * Shows the device's images in a grid for multi-selection and returns the choice to the calling
 * activity. onCreate wires the buttons and calls getImageList, which fills mList from MediaStore
 * with a camera tile at position 0 and hands that list to the grid adapter. onItemClick toggles
 * items, keeps mSelectedPositionList in tap order and renumbers through resetIndex before
 * redrawing. The done button returns the chosen uids, while the camera tile starts a capture whose
 * file uri comes back through onActivityResult.
 */
package com.fenvozo.stovesdk.feed.imagegallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class QOSImageGalleryActivity_org extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String MAX_COUNT = "maxCount";
    public static final String CHOOSE_feed_ui_button_photo_COUNT = "chooseCount";
    public static final String SELECTED_IMAGE_UID_LIST = "selectedImageUidList";
    
    public static final String TAKE_feed_ui_button_photo_URI = "feed_ui_button_photoUri";
    /**
     * Kept in a field because the camera result arrives later, in onActivityResult, and the reply
     * is built from this uri rather than from the returned intent.
     */
    private Uri fileUri;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String STORAGE_PATH = "QOS_CommunityOutput";
    
    public static final int SELECT_MAX_COUNT = 5;

    private static final int REQUEST_OPEN_CAMERA = 1001;
    private static final int REQUEST_EDIT = 100;
    
    private GridView gridView;

    /**
     * Upper bound on simultaneous selections; once selectImages reaches it, onItemClick ignores
     * new selections.
     */
    private int maxCount = 40;
    /**
     * Count of selected items, which is also the number given to the next selected item, so
     * selection numbers run from 1 to selectImages.
     */
    private int selectImages;
    
    /**
     * Selection number freed by the last deselect. It is initialized from maxCount, which is
     * declared above it, so it starts at 40, and resetIndex sets it back to maxCount after each
     * pass.
     */
    private int deleteIndex = maxCount;
    
    private QOSImageGalleryGridAdapter mAdapter;
    /**
     * Position 0 holds the camera tile and the remaining positions hold image rows. The adapter
     * holds this same list, so changes here show after notifyDataSetChanged.
     */
    private List<QOSImageGalleryItem> mList;
    private Context mContext;
    private List<Integer> mSelectedPositionList;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext= this;
        setContentView(S.getLayoutId(mContext,"activity_qos_image_gallery"));
        
        Button back = (Button) findViewById(S.getIdsId(mContext,"button_back_gallery"));
        back.setOnClickListener(this);

        final Button done = (Button) findViewById(S.getIdsId(mContext,"button_done_selection_gallery"));
        done.setOnClickListener(this);

        gridView = (GridView) findViewById(S.getIdsId(mContext,"gridview_gallery"));
        
        selectImages = 0;
        getImageList();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera results are handled; a result code of 0 (RESULT_CANCELED) leaves the gallery
        // open with nothing changed, and codes other than 0 and RESULT_OK are ignored too.
        if (requestCode == REQUEST_OPEN_CAMERA) {
            if (resultCode == 0) {
            } else if (resultCode == RESULT_OK) {
                if (data != null) {
                    Toast.makeText(this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();
                }

                buildCameraResultAndFinish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera tile that getImageList adds first, so a tap there opens the
        // camera instead of toggling a selection.
        if (position == 0) {
            openCamera();
        } else {
            QOSImageGalleryItem item = mList.get(position);
            
            if (item.isSelected()) {
                // deselect
                item.setSelected(false);
                // Worked example: with numbers 1, 2 and 3, deselecting number 2 sets deleteIndex
                // to 2 and this item to 0; resetIndex then turns 3 into 2.
                deleteIndex = item.getIndex();
                item.setIndex(0);
                
                selectImages--;
                
                removeSelectedPosition(position);
            } else {
                // select
                if (selectImages < maxCount) {
                    item.setSelected(true);
                    selectImages++;
                    // The new item takes the updated count as its number, so it is last in tap
                    // order.
                    item.setIndex(selectImages);

                    addSelectedPosition(position);
                }
            }
            resetIndex();

            mAdapter.notifyDataSetChanged();
        }
    }

    private void getImageList() {
        // Only the id, file path and display name are read; the path becomes the item uri and the
        // id becomes its uid.
        String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };

        ContentResolver resolver = getContentResolver();
        // Rows come sorted by _id descending, so the highest ids come first. A null cursor skips
        // building entirely, and no adapter is set.
        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, " _id DESC");
        if (cursor != null) {
            if (mList == null) {
                mList = new ArrayList<QOSImageGalleryItem>();
            } else {
                mList.clear();
            }
            
            // camera button
            QOSImageGalleryItem cameraItem = new QOSImageGalleryItem();
            // The camera tile gets a drawable bitmap and no uri, so the adapter draws it directly
            // without a thumbnail task.
            cameraItem.setBitmap(BitmapFactory.decodeResource(getResources(), S.getDrawableId(mContext,"camera")));
            mList.add(cameraItem);
            
          
            if (cursor.moveToFirst()) {
                int indexId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int displayName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                
                do {
                    int id = cursor.getInt(indexId);
                    String d = cursor.getString(data);
                    String n = cursor.getString(displayName);

                    // Rows without a file path are skipped; in a do-while, continue still runs the
                    // moveToNext condition, so the loop advances.
                    if (d == null || d.isEmpty()) {
                        continue;
                    }

                    QOSImageGalleryItem qosItem = new QOSImageGalleryItem();
                    qosItem.setUid(id);
                    qosItem.setUri(Uri.parse(String.format("file://%s", d)));
                    qosItem.setDisplayName(n);
                    mList.add(qosItem);

                } while (cursor.moveToNext());
            }

            cursor.close();

            buildGallery();
        }
    }

    private void buildGallery() {
        mAdapter = new QOSImageGalleryGridAdapter(this, S.getLayoutId(mContext,"item_qos_image_gallery_grid_view"), mList);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
    }
    
    private void addSelectedPosition(int position) {
        if (mSelectedPositionList == null) {
            mSelectedPositionList = new ArrayList<Integer>();
        }
        mSelectedPositionList.add(position);
    }
    
    /**
     * Finds the list index of position and removes by that index, since remove(int) drops by index
     * and passing position itself would remove the wrong entry. The position is expected to be
     * present: onItemClick calls this only for an item it selected earlier, and
     * addSelectedPosition recorded it at that time.
     */
    private void removeSelectedPosition(int position) {
        if (mSelectedPositionList == null) {
            mSelectedPositionList = new ArrayList<Integer>();
        }
        int pos = 0;
        for (int i : mSelectedPositionList) {
            if (i == position) {
                break;
            }
            pos++;
        }
        mSelectedPositionList.remove(pos);
    }

    /**
     * Closes the gap left by a deselect: every nonzero number at or above deleteIndex drops by
     * one, and unselected items at 0 are left alone.
     */
    private void resetIndex() {
        if (mList != null) {
            for(QOSImageGalleryItem item : mList) {
                if (item.getIndex() != 0 && item.getIndex() >= deleteIndex) {
                    item.setIndex(item.getIndex() - 1);
                }
            }
            deleteIndex = maxCount;
        }
    }

    /**
     * The uri is null when no output file can be made; the capture still starts, and the reply
     * then carries no uri extra.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        // create a file to save the image
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // set the image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        
         startActivityForResult(intent, REQUEST_OPEN_CAMERA);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == S.getIdsId(mContext,"button_back_gallery")) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.getId() == S.getIdsId(mContext,"button_done_selection_gallery")) {
            buildResultAndFinish();
        }
    }
    
    private void buildResultAndFinish() {
        // An empty selection still returns RESULT_OK, but with no intent, so the caller gets null
        // data rather than an empty list.
        if (mSelectedPositionList == null || mSelectedPositionList.isEmpty()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        
        // set result uri
        ArrayList<Integer> uriSelectedImageList = new ArrayList<Integer>();
        
        // Positions are walked in tap order, so the uid list keeps that order; items whose uid is
        // not positive are left out.
        for (int position : mSelectedPositionList) {
            QOSImageGalleryItem item = mList.get(position);
            if (item.getUid() > 0) {
                uriSelectedImageList.add(item.getUid());
            }
        }
        
        Intent resIntent = new Intent();
        resIntent.putExtra(SELECTED_IMAGE_UID_LIST, uriSelectedImageList);
        
        setResult(RESULT_OK, resIntent);
        finish();
    }

    private void buildCameraResultAndFinish() {
        // A null fileUri still finishes with RESULT_OK, only without the uri extra.
        if (fileUri == null) {
            setResult(RESULT_OK);
        } else {
            Intent resIntent = new Intent();
            resIntent.putExtra(TAKE_feed_ui_button_photo_URI, fileUri);
            setResult(RESULT_OK, resIntent);
        }
        
        finish();
    }
    
    /**
     * Returns null when no File is available, from an unknown type or a mkdirs failure.
     */
    private static Uri getOutputMediaFileUri(int type){
          File mediaFile = getOutputMediaFile(type);
          return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }
    
    private static File getOutputMediaFile(int type){
          // Files go into the STORAGE_PATH subfolder of the public Pictures directory, which is
          // created on first use; a failed mkdirs is logged and yields null.
          File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), STORAGE_PATH);

          // Create the storage directory if it does not exist
          if (! mediaStorageDir.exists()){
              if (! mediaStorageDir.mkdirs()){
                  StoveLogger.d(STORAGE_PATH, "failed to create directory");
                  return null;
              }
          }

          // Create a media file name
          String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
          File mediaFile = null; 
          if (type == MEDIA_TYPE_IMAGE){
              mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
          } else if(type == MEDIA_TYPE_VIDEO) {
              mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
          } else {
              return null;
          }
          return mediaFile;
    }
}
