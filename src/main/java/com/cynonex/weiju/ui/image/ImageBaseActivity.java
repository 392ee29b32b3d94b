/*
 * Full-screen black image viewer that pages through zoomable PhotoView pages and lets the user
 * save the current image to the pictures folder. Subclasses supply the data through count, getUrl,
 * isLocal, enableBottomActionbar and onPageSelected, and fill their lists in initData. onCreate
 * builds everything in a fixed order: layout, action bars, pager, then initData, which attaches
 * the adapter. Tapping a page toggles the action bars. The download button copies the image
 * loader's disc-cache file for the current URL on a background task.
 */
package com.cynonex.weiju.ui.image;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.utils.StorageUtils;
import com.cynonex.weiju.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

public class ImageBaseActivity extends Activity implements OnClickListener {

    /**
     * Message code for mHandler that hides the controls.
     */
    private static final int FADE_OUT = 1;
    private static final long DEFAULT_SHOW_TIMEOUT = 3000;

    protected ViewPager mViewPager;
    protected PhotoPagerAdapter mAdapter;
    /**
     * Loading type passed to ImageLoader2.display for every page. initData replaces it with the
     * type extra when that extra is present.
     */
    private ImageLoader2.ImageType mType = ImageLoader2.ImageType.DEFAULT;
    private View mBackground;

    protected View mTopActionbar;

    protected View mBottomActionbar;
    protected ImageView mBackImageView;
    protected ImageView mDownLoadImageView;
    protected View mEmptyContainer;
    protected View mBottomDash;
    protected TextView mTitleTextView;
    protected TextView mSubTitleTextView;

    /**
     * The save task started last. A new one starts only once this one is stopped.
     */
    private PicSaveTask saveTask;

    Controls mCtrls = new Controls();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background is set before super.onCreate and before the layout. addOtherView
        // later paints the layout's base container black.
        getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_image);
        initView();
        // addOtherView creates the pager that initData then configures, so these two calls must
        // stay in this order.
        addOtherView();

        initData();
        // Starts with the bars visible, showing the bottom bar only if enableBottomActionbar
        // allows it.
        mCtrls.showCtrls();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initView() {
        mTopActionbar = findViewById(R.id.topActionbar);
        mTopActionbar.setBackgroundColor(getResources().getColor(R.color.image_actionbar));

        mBottomDash = findViewById(R.id.bottomDash);
        mBottomDash.setVisibility(View.INVISIBLE);

        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mSubTitleTextView = (TextView) findViewById(R.id.subtitleTextView);
        mBackImageView = (ImageView) findViewById(R.id.backImageView);
        LinearLayout actionbarContainer = (LinearLayout) findViewById(R.id.base_actionbar_container);
        // The download button is built in code and appended to the action bar container, sized and
        // padded from the general action bar dimensions.
        mDownLoadImageView = new ImageView(this);
        int btnWidth = getResources().getDimensionPixelSize(
                R.dimen.general_actionbar_btn_width);
        int btnHeight = getResources().getDimensionPixelSize(
                R.dimen.general_actionbar_btn_height);
        int paddingWidth = getResources().getDimensionPixelSize(
                R.dimen.general_actionbar_btn_padding);
        mDownLoadImageView.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
        actionbarContainer.addView(mDownLoadImageView, new LinearLayout.LayoutParams(btnWidth,
                btnHeight));
        mDownLoadImageView.setImageResource(R.drawable.ic_download);

        mEmptyContainer = findViewById(R.id.emptyContainer);
        mEmptyContainer.setBackgroundDrawable(null);

        mBottomActionbar = findViewById(R.id.bottomActionbar);
        mBackImageView.setOnClickListener(this);
        mDownLoadImageView.setOnClickListener(this);
        // The tags are the IDs that onClick switches on. Any view given this activity as click
        // listener needs an Integer tag, or the cast there fails.
        mBackImageView.setTag(256);
        mDownLoadImageView.setTag(278);
        // isLocal is called here, before initData, so a subclass answer must not depend on fields
        // set in its initData. The download button is hidden for local images.
        if (isLocal()) {
            mDownLoadImageView.setVisibility(View.INVISIBLE);
        } else {
            mDownLoadImageView.setVisibility(View.VISIBLE);
        }
    }

    protected void initData() {
        if (getIntent().hasExtra("com.cynonex.weiju.type")) {
            mType = (ImageLoader2.ImageType) getIntent().getSerializableExtra(
                    "com.cynonex.weiju.type");
        }
        // A new adapter is set each time initData runs. notifyDataSetChanged makes the pager ask
        // count() again.
        mAdapter = new PhotoPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mAdapter.notifyDataSetChanged();
    }

    private void addOtherView() {
        mBackground = findViewById(R.id.baseContainer);
        mBackground.setBackgroundColor(Color.BLACK);

        FrameLayout emptyContainer = (FrameLayout) findViewById(R.id.emptyContainer);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The pager is built in code and given a view id so Android can save and restore its
        // state.
        mViewPager = new CustomViewPager(this);
        mViewPager.setId(4096);
        emptyContainer.addView(mViewPager, lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows and hides the top and bottom action bars. The top bar's visibility alone decides
     * whether the controls count as shown.
     */
    private class Controls {

        public void hideCtrls() {
            mTopActionbar.setVisibility(View.GONE);
            mBottomActionbar.setVisibility(View.GONE);
            mHandler.removeMessages(FADE_OUT);
        }

        public void showCtrls() {
            mTopActionbar.setVisibility(View.VISIBLE);
            if (enableBottomActionbar()) {
                mBottomActionbar.setVisibility(View.VISIBLE);
            } else {
                mBottomActionbar.setVisibility(View.GONE);
            }

            // Cancels any pending FADE_OUT, so bars just shown are not hidden by a message queued
            // earlier.
            mHandler.removeMessages(FADE_OUT);
        }

        public boolean isShow() {
            return mTopActionbar.getVisibility() == View.VISIBLE;
        }

    }

    OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Forwards the selection to the overridable hook, so subclasses can react to page
            // changes without their own listener.
            ImageBaseActivity.this.onPageSelected(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        };

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    protected void onPageSelected(int position) {
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        OnPhotoTapListener mPhotoTapListener = new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                if (mCtrls.isShow()) {
                    mCtrls.hideCtrls();
                } else {
                    mCtrls.showCtrls();
                }
            }
        };
        OnViewTapListener mViewTapListener = new OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                if (mCtrls.isShow()) {
                    mCtrls.hideCtrls();
                } else {
                    mCtrls.showCtrls();
                }
            }
        };

        @Override
        public int getCount() {
            return count();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so comparing
            // identity is enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so a replaced list or an updated record shows up.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView filling the pager, which ImageLoader2 fills from
            // getUrl(position) using the current type.
            PhotoView image = new PhotoView(ImageBaseActivity.this);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            image.setAdjustViewBounds(false);
            container.addView(image);
            ImageLoader2.display(getUrl(position), image, getType());
            // View taps and plain clicks both toggle the action bars.
            image.setOnViewTapListener(mViewTapListener);
            image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mCtrls.isShow()) {
                        mCtrls.hideCtrls();
                    } else {
                        mCtrls.showCtrls();
                    }
                }
            });
            return image;
        }

    }

    /**
     * Defaults for the subclass hooks: no images, an empty URL, local images (so the download
     * button is hidden) and an enabled bottom bar.
     */
    protected int count() {
        return 0;
    }

    protected String getUrl(int position) {
        return "";
    }

    protected boolean isLocal() {
        return true;
    }

    protected ImageLoader2.ImageType getType() {
        return mType;
    }

    protected boolean enableBottomActionbar() {
        return true;
    }

    /**
     * Handles FADE_OUT by hiding the controls. showCtrls and hideCtrls remove any pending
     * FADE_OUT.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case FADE_OUT:
                mCtrls.hideCtrls();
                break;

            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = (Integer) v.getTag();
        switch (id) {
        case 256:
            onBackPressed();
            break;

        case 278:
            // With no images there is no current URL, so saving fails at once.
            if (count() == 0) {
                ToastUtils.show(ImageBaseActivity.this, R.string.image_save_failed);
                break;
            }
            // Saving copies the file the image loader cached on disc for the current page's URL,
            // so an image not yet cached cannot be saved.
            File file = ImageLoader.getInstance().getDiscCache().get(getUrl(mViewPager.getCurrentItem()));
            if (file == null || TextUtils.isEmpty(file.getAbsolutePath()) ||  !file.exists()) {
                ToastUtils.show(ImageBaseActivity.this, R.string.image_save_failed);
            } else {
                String picPath = file.getAbsolutePath();
                saveBitmapToPicture(picPath);
            }
            break;

        default:
            break;
        }
    }

    private void saveBitmapToPicture(String picPath) {
        // A tap while a save is still running is ignored.
        if (MyAsyncTask.isTaskStopped(saveTask)) {
            saveTask = new PicSaveTask(picPath);
            saveTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class PicSaveTask extends MyAsyncTask<Void, Boolean, Boolean> {

        String path;
        String newPath;

        public PicSaveTask(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The target name is the current time down to the second, in the form
            // year-month-day-hour-minute-second.jpg, placed under StorageUtils.getPicturePath().
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String fileName = format.format(new Date()) + ".jpg";
            newPath = StorageUtils.getPicturePath() + fileName;
            return StorageUtils.saveImage(path, newPath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the saved path is appended to the message and the new file is passed to
            // scanMedia. A false result or an empty path shows the failure toast.
            if (result && !TextUtils.isEmpty(newPath)) {
                String msg = getResources().getString(R.string.image_save_succeeded) + newPath;
                ToastUtils.show(ImageBaseActivity.this, msg);
                StorageUtils.scanMedia(ImageBaseActivity.this, newPath);
            } else {
                ToastUtils.show(ImageBaseActivity.this, R.string.image_save_failed);
            }
        }
    }
}
