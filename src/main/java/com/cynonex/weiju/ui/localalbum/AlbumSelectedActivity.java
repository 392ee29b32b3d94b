/*
 * Lets the user pick several pictures from the device's media, or take a new one with the camera,
 * and confirm them with done. Two loaders drive the screen. The folder load fills mFolders and the
 * folder list, then opens folder 0. Opening a folder starts the picture load, which fills mFiles
 * for the grid. Taps toggle paths in mSelected, and finishWithSelection either returns mSelected
 * or hands it to the upload service. The selection and the pending camera path are saved with the
 * instance state, so they survive a process restart while the camera app is in front.
 */
package com.cynonex.weiju.ui.localalbum;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.album.QiNiuService;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AlbumTask;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.ui.activity.BaseActivity;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks several pictures from the device's media. The folders come from AlbumTask 354, the
 * pictures of the chosen folder from AlbumTask 353; in "all pictures" cell 0 takes a new photo
 * with the camera. Done (277) returns the chosen paths as "com.cynonex.weiju.urls"; started with
 * "upload_command" 1 the screen uploads them itself instead: QiNiuService cmd 1 with the paths
 * (album type "com.cynonex.weijukey.add.photo" as given, family by default), and
 * key.ui.upload.album set to true so the album screen reloads when it shows again.
 */
public class AlbumSelectedActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code of the camera intent, checked in onActivityResult.
     */
    private static final int CAMERA_RESULT = 1;

    protected GridView mGridView;
    protected ListView mFolderListView;
    protected TextView mFolderTextView;
    protected Button mDoneButton;

    /**
     * Grid contents for the open folder; a File with an empty path stands for the camera cell (see
     * isCamera).
     */
    protected final List<File> mFiles = new ArrayList<File>();
    protected final List<AlbumFolder> mFolders = new ArrayList<AlbumFolder>();
    /**
     * Chosen absolute paths in tap order, without duplicates from taps because onImageClick
     * toggles; this is the list returned or uploaded.
     */
    protected final ArrayList<String> mSelected = new ArrayList<String>();

    private ImageAdapter mImageAdapter;
    private ArrayAdapter<String> mFolderAdapter;
    /**
     * Path the camera is told to write to; set in takePhoto and read back in onActivityResult.
     */
    private String mCameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.album_selected_title);
        // State is restored before the views are built, so the first updateDoneButton already
        // shows the restored count.
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getString("com.cynonex.weiju.path");
            ArrayList<String> selected = savedInstanceState.getStringArrayList("com.cynonex.weiju.urls");
            if (selected != null) {
                mSelected.addAll(selected);
            }
        }

        mGridView = (GridView) findViewById(R.id.gridView);
        mFolderListView = (ListView) findViewById(R.id.folderListView);
        mFolderTextView = (TextView) findViewById(R.id.folderTextView);
        mDoneButton = (Button) findViewById(R.id.doneButton);

        mImageAdapter = new ImageAdapter();
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(this);

        mFolderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mFolderListView.setAdapter(mFolderAdapter);
        mFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position);
            }
        });

        // click tags: 259 = folder list, 277 = done
        mFolderTextView.setTag(259);
        mFolderTextView.setOnClickListener(this);
        mDoneButton.setTag(277);
        mDoneButton.setOnClickListener(this);
        // In single-pick subclasses the done button is hidden, because a tap finishes the screen
        // at once.
        mDoneButton.setVisibility(isMultiple() ? View.VISIBLE : View.GONE);
        updateDoneButton();

        // Folders load first; their result opens folder 0, which then loads its pictures.
        loadFolders();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen's process; the photo's path and the selection must survive it.
        outState.putString("com.cynonex.weiju.path", mCameraPath);
        outState.putStringArrayList("com.cynonex.weiju.urls", mSelected);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_album_selected;
    }

    /** Whether several pictures are chosen and confirmed with done, or one picture by a tap. */
    protected boolean isMultiple() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the folder label and done button carry these tags; any other view goes to
        // BaseActivity's handler.
        switch ((Integer) v.getTag()) {
            case 259:
                mFolderListView.setVisibility(mFolderListView.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
                break;
            case 277:
                // An empty selection never finishes the screen; done only shows a toast.
                if (mSelected.isEmpty()) {
                    ToastUtils.show(this, R.string.album_selected_none);
                } else {
                    finishWithSelection();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list and only then leaves the screen.
        if (mFolderListView.getVisibility() == View.VISIBLE) {
            mFolderListView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight onto mFiles, because the adapter shows one cell per file with no
        // header.
        File file = mFiles.get(position);
        if (isCamera(file)) {
            takePhoto();
        } else {
            onImageClick(file.getAbsolutePath());
        }
    }

    /** A tap on a picture: toggles it in the selection. */
    protected void onImageClick(String path) {
        // Toggling keeps each path at most once; the count on done and the check boxes are
        // refreshed to match.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else {
            mSelected.add(path);
        }
        updateDoneButton();
        mImageAdapter.notifyDataSetChanged();
    }

    /** A photo just taken with the camera: chosen together with the selection so far. */
    protected void onPhotoTaken(String path) {
        // The new photo is added to the current selection and the screen finishes at once, even in
        // multi-pick mode.
        mSelected.add(path);
        finishWithSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is used only if the camera reported OK and the file really exists at
        // mCameraPath; a cancelled capture leaves the selection untouched.
        if (requestCode == CAMERA_RESULT && resultCode == RESULT_OK
                && !TextUtils.isEmpty(mCameraPath) && new File(mCameraPath).exists()) {
            StorageUtils.scanMedia(this, mCameraPath);
            onPhotoTaken(mCameraPath);
        }
    }

    final void finishWithSelection() {
        // With upload_command 1 nothing is returned to the caller; the service does the upload and
        // the flag tells the album screen to reload.
        if (getIntent().getIntExtra("upload_command", 0) == 1) {
            Intent service = new Intent(this, QiNiuService.class);
            service.putExtra("com.cynonex.weiju.cmd", QiNiuService.CMD_ADD_PHOTOS);
            service.putStringArrayListExtra("com.cynonex.weiju.urls", mSelected);
            service.putExtra("com.cynonex.weijukey.add.photo",
                    getIntent().getIntExtra("com.cynonex.weijukey.add.photo", QiNiuService.TYPE_FAMILY));
            startService(service);
            AccountSettings.put(this, "key.ui.upload.album", true);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra("com.cynonex.weiju.urls", mSelected);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void takePhoto() {
        File dir = new File(StorageUtils.getPicturePath());
        // The folder is created first so the camera app has a directory to write into.
        dir.mkdirs();
        // The file name carries the current time in milliseconds, so each capture gets its own
        // file.
        mCameraPath = StorageUtils.getPicturePath() + "IMG_" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
        try {
            startActivityForResult(intent, CAMERA_RESULT);
        } catch (ActivityNotFoundException e) {
            // With no camera app installed, the user only sees a toast and stays on the grid.
            ToastUtils.show(this, R.string.capture_camera_error);
        }
    }

    private void updateDoneButton() {
        mDoneButton.setText(getString(R.string.album_selected_done, mSelected.size()));
    }

    private static boolean isCamera(File file) {
        // An empty path marks the camera entry; real pictures always have a path.
        return file.getPath().length() == 0;
    }

    private String folderName(AlbumFolder folder) {
        // The folder with an empty id is the "all pictures" folder and gets a fixed label.
        if (TextUtils.isEmpty(folder.getId())) {
            return getString(R.string.album_selected_all);
        }
        // Other folders are named after the directory holding their cover picture, for example
        // "/sdcard/DCIM/Camera/a.jpg" gives "Camera"; with no parent the whole path is shown.
        File parent = new File(folder.getPath()).getParentFile();
        return parent == null ? folder.getPath() : parent.getName();
    }

    private void loadFolders() {
        // initLoader reuses a live loader with the same id and only redelivers its old result, so
        // the loader is destroyed first to force a fresh load.
        getLoaderManager().destroyLoader(354);
        getLoaderManager().initLoader(354, new Bundle(), mAlbumLoaderCallbacks);
    }

    /**
     * Closes the folder list, shows the folder's name and reloads the grid for that folder; index
     * must be a valid position in mFolders.
     */
    final void showFolder(int index) {
        AlbumFolder folder = mFolders.get(index);
        mFolderListView.setVisibility(View.GONE);
        mFolderTextView.setText(folderName(folder));

        Bundle args = new Bundle();
        // The folder's cover path and bucket id tell AlbumTask which pictures to list, and the
        // camera flag goes along with them.
        args.putString("extra.object.folder", folder.getPath());
        args.putString("extra.object.bucket_id", folder.getId());
        args.putBoolean("extra.object.camera", true);
        getLoaderManager().destroyLoader(353);
        getLoaderManager().initLoader(353, args, mAlbumLoaderCallbacks);
    }

    // loader ids: 354 folders, 353 pictures of a folder
    private LoaderManager.LoaderCallbacks<ServiceException> mAlbumLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new AlbumTask(AlbumSelectedActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            // Each finished loader is destroyed at once, so the next init with that id builds a
            // new AlbumTask.
            getLoaderManager().destroyLoader(loader.getId());
            AlbumTask task = (AlbumTask) loader;
            // On a failed load the user sees the error message, and the current folders or
            // pictures stay as they were.
            if (!data.isValid()) {
                ToastUtils.show(AlbumSelectedActivity.this, data.getUserMessage());
                return;
            }
            switch (loader.getId()) {
                case 354:
                    mFolders.clear();
                    mFolders.addAll(task.folders);
                    mFolderAdapter.clear();
                    for (AlbumFolder folder : mFolders) {
                        // Each row shows the folder name together with its picture count.
                        mFolderAdapter.add(getString(R.string.album_selected_folder_count,
                                folderName(folder), folder.getCount()));
                    }
                    // The first folder is "all pictures".
                    showFolder(0);
                    break;
                case 353:
                    mFiles.clear();
                    // The grid is replaced, not appended to, and scrolled back to the top for the
                    // new folder.
                    mFiles.addAll(task.files);
                    mImageAdapter.notifyDataSetChanged();
                    mGridView.setSelection(0);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {
        }
    };

    /** Square cells: the camera cell, then each picture with a check box when several are chosen. */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled camera cells and picture cells apart, so the cast of
            // convertView in getView always matches.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isCamera(mFiles.get(position)) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are a third of the screen width tall.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            if (getItemViewType(position) == 1) {
                TextView camera = (TextView) convertView;
                if (camera == null) {
                    camera = new TextView(AlbumSelectedActivity.this);
                    camera.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(getResources().getColor(R.color.general_basic));
                    camera.setTextColor(Color.WHITE);
                    camera.setText(R.string.album_selected_camera);
                }
                return camera;
            }

            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(AlbumSelectedActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                ImageView image = new ImageView(AlbumSelectedActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                CheckBox check = new CheckBox(AlbumSelectedActivity.this);
                // The check box ignores touches and focus, so a tap on it still reaches the grid's
                // onItemClick, which does the toggling.
                check.setClickable(false);
                check.setFocusable(false);
                check.setVisibility(isMultiple() ? View.VISIBLE : View.GONE);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            String path = mFiles.get(position).getAbsolutePath();
            // Child 0 is the image and child 1 is the check box, in the order they were added
            // above; recycled cells are re-bound here on every call.
            ImageLoader2.display("file://" + path, (ImageView) cell.getChildAt(0), ImageLoader2.ImageType.ALBUM);
            ((CheckBox) cell.getChildAt(1)).setChecked(mSelected.contains(path));
            return cell;
        }
    }
}
