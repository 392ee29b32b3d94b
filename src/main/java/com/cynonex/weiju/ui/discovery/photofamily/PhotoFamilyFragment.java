/*
 * Shows the album posts in a staggered grid and keeps them in step with the upload service. The
 * list created here is shared with the adapter. Two loader runs fill it: id 1 fetches the newest
 * posts, shows a loading dialog and reports its result in the tip bar, and id 3 reloads the list
 * without either. Each run is destroyed when it finishes, so the next request starts a new task. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, passes upload progress to
 * the adapter and reloads the list when a task completes. The add and try buttons open local photo
 * selection, a row image opens the photo viewer, and a refresh view resubmits an upload.
 */
package com.cynonex.weiju.ui.discovery.photofamily;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.album.QiNiuService;
import com.cynonex.weiju.db.base.PhotoFamily;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.PhotoFamilyTask;
import com.cynonex.weiju.ui.dialog.ConfirmDialog;
import com.cynonex.weiju.ui.dialog.DialogCallback;
import com.cynonex.weiju.ui.image.ImagePhotoFamilyActivity;
import com.cynonex.weiju.ui.localalbum.AlbumSelectedActivity;
import com.cynonex.weiju.ui.widget.StaggeredGridView.StaggeredGridView;
import com.cynonex.weiju.ui.widget.TopTipBar;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.DialogUtils;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

public class PhotoFamilyFragment extends Fragment implements View.OnClickListener, DialogCallback {

    public static final String TAG = PhotoFamilyFragment.class.getCanonicalName();

    private PhotoFamilyAdapter mAdapter;

    private StaggeredGridView mStaggeredGridView;
    protected TopTipBar mNewMsgTipBar;
    private BroadcastReceiver mUIReceiver;

    protected ProgressBar mLoadProgressBar;
    protected View mEmptyView;
    ImageView mAddImageView;
    List<PhotoFamily> mList;

    /**
     * Lets only the first delayed run after activity creation load the newest data; any later run
     * loads the list with loader 3.
     */
    boolean mFirstStart = true;

    ImageView mCurrentImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.album_upload_pulltorefresh, null);
        mAddImageView = (ImageView) rootView.findViewById(R.id.addImageView);
        mStaggeredGridView = (StaggeredGridView) rootView.findViewById(R.id.staggeredGridView);
        mLoadProgressBar = (ProgressBar) rootView.findViewById(R.id.loadProgressBar);
        mNewMsgTipBar = (TopTipBar) rootView.findViewById(R.id.tv_unread_new_message_count_tip_bar);

        mAddImageView.setOnClickListener(this);
        // The integer tags select the branch in onClick; the empty view's try button has the other
        // value but starts the same action.
        mAddImageView.setTag(Integer.valueOf(258));

        mEmptyView = rootView.findViewById(R.id.emptyView);
        mEmptyView.setBackgroundDrawable(null);
        // The empty view stays hidden and the spinner stays visible until a load finishes and
        // notifyDataSetChanged sets them.
        mEmptyView.setVisibility(View.INVISIBLE);
        mLoadProgressBar.setVisibility(View.VISIBLE);
        ImageView emptyTipImageView = (ImageView) mEmptyView.findViewById(R.id.emptyTipImageView);

        emptyTipImageView.setImageResource(R.drawable.ic_album_empty);

        TextView emptyTipTextView = (TextView) mEmptyView.findViewById(R.id.emptyTipTextView);
        emptyTipTextView.setText(R.string.discovery_album_empty_tip);
        TextView tryTextView = (TextView) mEmptyView.findViewById(R.id.tryTextView);
        tryTextView.setText(R.string.discovery_album_try);
        tryTextView.setTag(Integer.valueOf(274));
        tryTextView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new list is created here and given to the adapter, so the load handlers must change
        // this same instance with clear and addAll rather than assign a new list.
        mList = new ArrayList<>();
        mAdapter = new PhotoFamilyAdapter(getActivity(), mList, mRefreshListener, mAlbumListener);
        mStaggeredGridView.setAdapter(mAdapter);
        mStaggeredGridView.setSelector(R.color.transparent);

        // The load is posted 100 ms later; the getActivity check skips it if the fragment has been
        // detached by then.
        mStaggeredGridView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    if (mFirstStart == true) {
                        mFirstStart = false;
                        loadNewData();
                        return;
                    }
                    loadOldData();
                }
            }
        }, 100);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A flag in AccountSettings asks for a reload. It is set back to false before loading, so
        // one request causes one reload. The stored value must be a Boolean for the cast to work.
        if (((Boolean) AccountSettings.get(getActivity(), "key.ui.upload.album")).booleanValue() == true) {
            AccountSettings.put(getActivity(), "key.ui.upload.album", false);
            loadOldData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lasts as long as this fragment
        // instance.
        unregisterReceiver();
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer because it is unboxed for the switch; both button tags open
        // the selection screen with upload_command 1.
        switch ((Integer) v.getTag()) {
            case 258:
            case 274: {
                Intent intent = new Intent(getActivity(), AlbumSelectedActivity.class);
                intent.putExtra("upload_command", 1);
                getActivity().startActivity(intent);
                if (AppConfig.isTransitionEnabled()) {
                    getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
                }
            }
            break;
            default:
                break;
        }
    }

	/*=========== data  ===========*/

    LoaderManager.LoaderCallbacks<ServiceException> mDataListLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {
        // Both ids build the same PhotoFamilyTask; only id 1 shows the shared loading dialog,
        // which handleLoadNewestData hides.
        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 1:
                    LoaderUtils.showLoading(getActivity(), 1);
                    break;
            }
            return new PhotoFamilyTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException data) {
            if (getActivity() != null) {
                // Destroying the finished loader means the next initLoader with this id builds a
                // new task instead of returning this cached result.
                getActivity().getLoaderManager().destroyLoader(loader.getId());
                loadDataFinished();
                switch (loader.getId()) {
                    case 1:
                        handleLoadNewestData((PhotoFamilyTask) loader, data);
                        break;
                    case 3:
                        handleLoadOldData((PhotoFamilyTask) loader, data);
                        break;
                }

                // The add button is hidden while the list is empty, which leaves the empty view's
                // try button as the way to add photos.
                if (mList.isEmpty() == true) {
                    mAddImageView.setVisibility(View.GONE);
                } else {
                    mAddImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }

        private void handleLoadOldData(PhotoFamilyTask loader, ServiceException data) {
            // If the reload fails, the current list stays as it was.
            if (data.isValid() == true) {
                mList.clear();
                mList.addAll(loader.photoFamilies);

                notifyDataSetChanged();
            }
        }

        private void handleLoadNewestData(PhotoFamilyTask loader, ServiceException data) {
            LoaderUtils.hideLoading(1);
            // A failed sync still delivers the stored posts; only "no apartment" delivers none.
            if (loader.photoFamilies != null) {
                mList.clear();
                mList.addAll(loader.photoFamilies);

                notifyDataSetChanged();
            }
            // The tip bar shows either the number of newly inserted posts or the failure's user
            // message.
            if (data.isValid() == true) {
                mNewMsgTipBar.setNewCount(loader.insertedCount, TAG, false, TopTipBar.Type.AUTO);
            } else {
                // 显示结果
                mNewMsgTipBar.setError(loader.result.getUserMessage());
            }
        }
    };

    public void loadNewData() {
        if (getActivity() != null) {
            // Destroying first forces a new run; initLoader alone would reuse an existing loader
            // with id 1 and its last result.
            getActivity().getLoaderManager().destroyLoader(1);
            Bundle args = new Bundle();
            getActivity().getLoaderManager().initLoader(1, args, mDataListLoaderCallbacks);
        }
    }

    public void loadOldData() {
        if (getActivity() != null) {
            // Works like loadNewData but uses loader id 3, which skips the loading dialog and the
            // tip bar.
            getActivity().getLoaderManager().destroyLoader(3);
            Bundle args = new Bundle();
            getActivity().getLoaderManager().initLoader(3, args, mDataListLoaderCallbacks);
        }
    }

    protected void createClearDataLoader() {
        if (isAdded() == false)
            return;

    }

    public void clear(int titleResId) {
        // An empty list means no dialog. Otherwise a positive resource id chooses the title, and
        // the dialog is tagged "clear" for callback.
        if (mList.size() == 0) {
            return;
        }
        ConfirmDialog dialog = DialogUtils.createConfirmDialog(getActivity(),
                titleResId > 0 ? getString(titleResId)
                        : getString(R.string.common_confirm_clear),
                "clear");
        dialog.setCallback(this);
        dialog.show();
    }

    private View.OnClickListener mRefreshListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v != null) {
                // 获取要重新上传或下载的信息
                PhotoFamily tmpPhotoFamily = (PhotoFamily) v.getTag();
                // 设置参数

                Intent intent = new Intent(getActivity(), QiNiuService.class);
                // Must use the same "id_albumType" format the adapter compares against.
                intent.putExtra("com.cynonex.weiju.task_id", tmpPhotoFamily.getId() + "_" + tmpPhotoFamily.getAlbumType());
                intent.putExtra("com.cynonex.weijukey.add.photo", QiNiuService.TYPE_FAMILY);
                // Status 6 sends an update command and status 5 an add command; any other status
                // starts the service with no command extra.
                if (tmpPhotoFamily.getStatus().intValue() == 6) {
                    intent.putExtra("com.cynonex.weiju.cmd", QiNiuService.CMD_UPDATE_TASK);
                } else if (tmpPhotoFamily.getStatus().intValue() == 5) {
                    intent.putExtra("com.cynonex.weiju.cmd", QiNiuService.CMD_ADD_TASK);
                }
                // The refresh view is hidden at once; the next binding restores it from the item's
                // status.
                v.setVisibility(View.INVISIBLE);
                getActivity().startService(intent);
            }
        }
    };

    private View.OnClickListener mAlbumListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view != null) {
                PhotoFamily tmpPhotoFamily = (PhotoFamily) view.getTag(R.id.tag_first);
                // 相册id
                loadPaths(tmpPhotoFamily.getId());
                mCurrentImageView = (ImageView) view;
            }
        }
    };

    public void loadPaths(long id) {
        Logger2.debug(TAG, "loadPaths id = " + id);
        Intent intent = new Intent(getActivity(), ImagePhotoFamilyActivity.class);
        intent.putExtra("com.cynonex.weiju.id", id);
        intent.putExtra("com.cynonex.weiju.offset", 0);
        startActivity(intent);
    }

    final void notifyDataSetChanged() {
        // The empty view's visibility is set from the list before the adapter redraws.
        showEmptyView();
        mAdapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        if (mList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void registerReceiver() {
        mUIReceiver = new UIBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(QiNiuService.ACTION_ALBUM_UPDATE_PROGRESS);
        intentFilter.addAction(QiNiuService.ACTION_ALBUM_UPDATE_COMPLETE);
        getActivity().registerReceiver(mUIReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mUIReceiver);
    }

    class UIBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both progress and completion carry the task id in the "id_albumType" form that the
            // adapter matches.
            if (intent.getAction().equals(QiNiuService.ACTION_ALBUM_UPDATE_PROGRESS) == true) {
                String taskID = intent.getStringExtra("com.cynonex.weiju.task_id");
                int index = intent.getIntExtra("com.cynonex.weiju.index", 0);
                int count = intent.getIntExtra("com.cynonex.weiju.count", 1);
                int progress = intent.getIntExtra("com.cynonex.weiju.progress", 0);
                // overall progress across all files of the task
                progress = index * 100 / count + progress / count;
                // The value passed here already covers the whole task. For example, file index 1
                // of count 4 at 50 percent gives 1*100/4 + 50/4 = 25 + 12 = 37 with integer
                // division. A missing count extra reads as 1, which avoids dividing by zero.
                mAdapter.setProgerss(taskID, progress);
                mAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(QiNiuService.ACTION_ALBUM_UPDATE_COMPLETE) == true) {
                String taskID = intent.getStringExtra("com.cynonex.weiju.task_id");
                // A missing failed extra counts as a failure, and a missing code becomes FAILED.
                boolean failed = intent.getBooleanExtra("com.cynonex.weiju.failed", true);
                int code = intent.getIntExtra("com.cynonex.weiju.result.code", ServiceException.ResultCode.FAILED);
                if (failed == true)
                    mNewMsgTipBar.setError(ServiceException.messageForCode(code));
                // Clearing the task id stops any row from showing a percentage; then the list is
                // reloaded with loader 3.
                mAdapter.setProgerss("", 0);
                mAdapter.notifyDataSetChanged();
                loadOldData();
            }
        }

    }

    protected void loadDataFinished() {
        // Hides the spinner shown since onCreateView; onLoadFinished calls this for both loader
        // ids.
        mLoadProgressBar.setVisibility(View.INVISIBLE);
    }

    protected void showProgress() {
        LoaderUtils.showLoading(getActivity(), 0, "");
    }

    protected void dismissProgress() {
        LoaderUtils.hideLoading();
    }

    @Override
    public void callback(View v, int what, Object data) {
        switch (what) {
            // Only the value 265 with data "clear" reaches createClearDataLoader, which returns at
            // once when the fragment is not added.
            case 265:
                if ("clear".equals(data) == true) {
                    createClearDataLoader();
                }
                break;
        }
    }

	/*=========== end  ===========*/

}
