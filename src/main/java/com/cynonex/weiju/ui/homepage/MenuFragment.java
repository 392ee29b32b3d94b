/*
 * Side menu for the home screen. The header shows the account avatar and nickname, the current
 * apartment, the online status icon, a QR code button and the app version. Below it, a one-column
 * grid lists actions that depend on the build type and on apartment sharing. onCreate builds the
 * item list and adapter through setupMenu, onCreateView looks up the views, and onActivityCreated
 * wires listeners and the adapter onto them, so those steps must run in that order. Each onResume
 * reloads account and apartment data from AccountSettings, and each click starts an activity and
 * may ask MainActivity to hide the menu after a delay.
 */
package com.cynonex.weiju.ui.homepage;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.task.ImageLoader2.ImageType;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.net.response.config.FeedbackConfig;
import com.cynonex.weiju.stats.PageTracker;
import com.cynonex.weiju.settings.SettingActivity;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.adapter.MenuItem;
import com.cynonex.weiju.ui.apartment.ApartmentAddActivity;
import com.cynonex.weiju.ui.apartment.ApartmentInviteActivity;
import com.cynonex.weiju.ui.apartment.ApartmentQrcodeActivity;
import com.cynonex.weiju.ui.browser.WeijuBrowserActivity;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.UrlUtils;
import com.cynonex.weiju.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = MenuFragment.class.getCanonicalName();

    private ImageView mQRImageView;
    private ImageView mAccountImageView;
    private ImageView mStatusImageView;

    private View mTopContainer;
    private View mTextContainer;

    private TextView mAccountNameTextView;
    private TextView mHouseNumTextView;

    private TextView mNameVersionTextView;
    /**
     * The list is cleared and refilled in place rather than replaced, so the reference handed to
     * MenuItemAdapter at creation stays the one that setupMenu updates.
     */
    private List<MenuItem> mMenuItemList;

    private GridView mMenuItemGridView;
    private MenuItemAdapter mMenuItemAdapter;

    /**
     * Package info read in onCreateView only to show versionName next to the app name.
     */
    private PackageInfo info;

    /**
     * 构建菜单列表数据
     */

    private void setupMenu() {
        // labels and icons are parallel arrays. The entry at each index becomes one MenuItem, so
        // both arrays must keep the same length and order.
        String[] labels = null;
        int[] icons = null;
        if (this.mMenuItemList == null) {
            this.mMenuItemList = new ArrayList<MenuItem>();
        }
        this.mMenuItemList.clear();
        ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(getActivity());
        // Sharing counts as on when an apartment exists and its flag is null or true; with no
        // apartment it counts as off. Sharing adds the invite entry, and a release build adds the
        // feedback entry. For example, release with sharing gives 4 items (apartment, invite,
        // feedback, setting), and a non-release build without sharing gives 2 (apartment,
        // setting).
        if (null != apartmentInfo && (apartmentInfo.getShareEnabled() == null || apartmentInfo.getShareEnabled() == true)) {
            Logger2.debug("weiju", "显示");
            if ("release".equals(com.cynonex.weiju.AppConfig.BUILD_TYPE)) {
                labels = new String[]{
                        getResources().getString(R.string.homepage_menu_item_add_apartment),
                        getResources().getString(R.string.homepage_menu_item_invite_family),
                        getResources().getString(R.string.homepage_menu_item_feedback),
                        getResources().getString(R.string.homepage_menu_item_setting)
                };
                icons = new int[]{
                        R.drawable.ic_menu_apartment,
                        R.drawable.ic_menu_invite,
                        R.drawable.ic_menu_feedback,
                        R.drawable.ic_menu_setting
                };
            } else {
                labels = new String[]{
                        getResources().getString(R.string.homepage_menu_item_add_apartment),
                        getResources().getString(R.string.homepage_menu_item_invite_family),
                        getResources().getString(R.string.homepage_menu_item_setting)
                };
                icons = new int[]{
                        R.drawable.ic_menu_apartment,
                        R.drawable.ic_menu_invite,
                        R.drawable.ic_menu_setting
                };
            }

        } else {
            Logger2.debug("weiju", "隐藏");
            if ("release".equals(com.cynonex.weiju.AppConfig.BUILD_TYPE)) {
                labels = new String[]{
                        getResources().getString(R.string.homepage_menu_item_add_apartment),
                        getResources().getString(R.string.homepage_menu_item_feedback),
                        getResources().getString(R.string.homepage_menu_item_setting)
                };
                icons = new int[]{
                        R.drawable.ic_menu_apartment,
                        R.drawable.ic_menu_feedback,
                        R.drawable.ic_menu_setting
                };

            } else {
                labels = new String[]{
                        getResources().getString(R.string.homepage_menu_item_add_apartment),
                        getResources().getString(R.string.homepage_menu_item_setting)
                };
                icons = new int[]{
                        R.drawable.ic_menu_apartment,
                        R.drawable.ic_menu_setting
                };
            }
        }

        // The icon id stored here is also the key onItemClick switches on, so each action needs
        // its own distinct drawable.
        if (labels != null && icons != null) {
            for (int i = 0; i < labels.length; i++) {
                MenuItem item = new MenuItem(icons[i], labels[i], 0);
                this.mMenuItemList.add(item);
            }
        }
        // The first call, from onCreate, creates the adapter. Later calls from refreshView only
        // notify it that the shared list changed.
        if (this.mMenuItemAdapter == null) {
            this.mMenuItemAdapter = new MenuItemAdapter(this.getActivity(), this.mMenuItemList, this);
        } else {
            this.mMenuItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tag 2 marks the QR button and tag 1 marks the avatar, text and top containers, which all
        // open account details. onClick switches on these values.
        mQRImageView.setOnClickListener(this);
        mQRImageView.setTag(Integer.valueOf(2));
        mAccountImageView.setOnClickListener(this);
        mAccountImageView.setTag(Integer.valueOf(1));
        mTextContainer.setOnClickListener(this);
        mTextContainer.setTag(Integer.valueOf(1));
        mTopContainer.setOnClickListener(this);
        mTopContainer.setTag(Integer.valueOf(1));


        // The adapter already exists here because onCreate ran setupMenu before the view was
        // created.
        mMenuItemGridView.setAdapter(this.mMenuItemAdapter);
        mMenuItemGridView.setOnItemClickListener(this);
        // With a single column the grid lays its items out as a vertical list.
        mMenuItemGridView.setNumColumns(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setupMenu();


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against
        // container.
        View view = inflater.inflate(R.layout.activity_menu, null);

        mQRImageView = (ImageView) view.findViewById(R.id.qrImageView);
        mAccountImageView = (ImageView) view.findViewById(R.id.accountCircleView);
        mStatusImageView = (ImageView) view.findViewById(R.id.statusImageView);


        mTopContainer = view.findViewById(R.id.topContainer);
        mTextContainer = view.findViewById(R.id.textContainer);

        mAccountNameTextView = (TextView) view.findViewById(R.id.communityNameTextView);
        mHouseNumTextView = (TextView) view.findViewById(R.id.houseNumTextView);

        mNameVersionTextView = (TextView) view.findViewById(R.id.nameVersionTextView);
        try {
            // The version string is shown as the app name followed directly by versionName, with
            // no separator.
            info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        mNameVersionTextView.setText(this.getResources().getString(R.string.app_name) + info.versionName);
        mMenuItemGridView = (GridView) view.findViewById(R.id.menuItemGridView);
        return view;
    }


    @Override
    public void onClick(View v) {

        // 跳转页面
        int tag = (Integer) v.getTag();
        // Only the tags set in onActivityCreated are handled, and any other value does nothing.
        switch (tag) {
            case 1:
                // 个人信息
                ((MainActivity) getActivity()).startAccountDetailsActivity();
                // The custom enter and exit animation replaces the default one only when
                // transitions are enabled in AppConfig.
                if (AppConfig.isTransitionEnabled()) {
                    getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
                }
                if (AppConfig.isMenuAutoHideEnabled()) {
                    this.hiddenMenu();
                }
                break;
            case 2:
                // 二维码

                if (((MainActivity) getActivity()).isApartmentEmpty()) {
                    break;
                }

                startSubActivity(ApartmentQrcodeActivity.class.getSimpleName(),
                        ApartmentQrcodeActivity.class, null);
                if (AppConfig.isMenuAutoHideEnabled()) {
                    this.hiddenMenu();
                }
                break;
        }
    }

    @Override
    public void onResume() {

        // Header and menu are reloaded each time the fragment resumes, so changes made in the
        // activities it started show up on return.
        this.refreshData(true);
        this.refreshView();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The hide runs 500 ms later, posted on the avatar view. The null check covers the fragment
     * having been detached during that wait. Nothing happens when the host is not a MainActivity.
     */
    public void hiddenMenu() {
        if (getActivity() instanceof MainActivity) {
            mAccountImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideMenu();
                    }
                }
            }, 500);
        }

    }

    public void refreshView() {
        // refreshView can be called while the fragment is not attached, and then the views and
        // getActivity() cannot be used, so it returns early.
        if (isAdded() == false) {
            return;
        }
        Account account = AccountSettings.getAccount(getActivity());
        ApartmentInfo apartmentInfo = AccountSettings.getCurrentApartment(getActivity());
        // With no account, the previous nickname and avatar are left as they are.
        if (account != null) {
            mAccountNameTextView.setText(account.getNickname());
            ImageLoader2.display(UrlUtils.getFullUrl(account.getPortrait()), mAccountImageView, ImageType.USER);
        }
        if (apartmentInfo != null) {
            // Community name and apartment name are shown on two lines. With no apartment the text
            // is cleared.
            mHouseNumTextView.setText(apartmentInfo.getCommunityName() + "\n" + apartmentInfo.getName());
        } else {
            mHouseNumTextView.setText("");
        }
        if (apartmentInfo != null) {
            // The QR button is hidden only when the share flag is explicitly false, and null shows
            // it, which matches the rule in setupMenu.
            if (apartmentInfo.getShareEnabled() != null && apartmentInfo.getShareEnabled() == false) {
                Logger2.debug("weiju", "隐藏分享入口");
                mQRImageView.setVisibility(View.GONE);
            } else {
                Logger2.debug("weiju", "显示分享入口");
                mQRImageView.setVisibility(View.VISIBLE);
            }
            // The menu list is rebuilt only when an apartment exists. Otherwise the list from the
            // last build stays.
            this.setupMenu();
        }
    }

    private void refreshData(boolean isFrist) {
    }

    /**
     * Switches the status icon between the online and offline drawables. It has no effect while
     * the fragment is not added.
     */
    public void setOnLine(boolean isOnLine) {
        if (isAdded() == false) return;
        if (isOnLine) {
            mStatusImageView.setImageResource(R.drawable.ic_online_big);
        } else {
            mStatusImageView.setImageResource(R.drawable.ic_offline_big);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
        if (null != item) {
            // Items are told apart by icon id, not by position, so the same handler works for
            // every menu variant setupMenu builds.
            switch (item.getIconID()) {
                case R.drawable.ic_menu_invite:
                    // return, unlike break, skips the auto-hide below, so the menu stays open when
                    // there is no apartment to invite to.
                    if (((MainActivity) getActivity()).isApartmentEmpty()) {
                        return;
                    }
                    startSubActivity(ApartmentInviteActivity.class.getSimpleName(),
                            ApartmentInviteActivity.class, null);
                    break;
                case R.drawable.ic_menu_apartment:
                    startApartmentAddActivity();
                    break;
                case R.drawable.ic_menu_setting:
                    startSubActivity(SettingActivity.class.getSimpleName(), SettingActivity.class, null);
                    break;
                case R.drawable.ic_menu_feedback:
                    // The feedback page address comes from the server config. A missing config or
                    // an empty URL shows an error toast, and the feedback event is tracked only
                    // when the browser actually opens.
                    FeedbackConfig feedbackConfig = ServerConfigLoader.getMiscInfo(getActivity());
                    if (null != feedbackConfig && !TextUtils.isEmpty(feedbackConfig.getUrl())) {
                        startBrowseUrl(feedbackConfig.getUrl(), getString(R.string.homepage_menu_item_feedback));
                        PageTracker.getInstance().trackFeedback();
                    } else {
                        ToastUtils.show(getActivity(), R.string.common_appurl_error);
                    }
                    break;
            }

        }
        // After every handled click the menu hides, but only when
        // AppConfig.isMenuAutoHideEnabled() is true.
        if (AppConfig.isMenuAutoHideEnabled()) {
            this.hiddenMenu();
        }
    }

    private void startApartmentAddActivity() {
        Intent intent = new Intent(this.getActivity(), ApartmentAddActivity.class);
        intent.putExtra("com.cynonex.weiju.fragment", ApartmentAddActivity.class.getSimpleName());
        // Started through the activity with request code 5, so the result goes to the host
        // activity's onActivityResult, not to this fragment.
        this.getActivity().startActivityForResult(intent, 5);
        if (AppConfig.isTransitionEnabled()) {
            this.getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

    private void startSubActivity(String name, Class<?> cls, final Bundle bundle) {
        Intent intent = new Intent(this.getActivity(), cls);
        // The target activity receives the simple class name under this key. The optional bundle's
        // entries are merged into the same top-level extras.
        intent.putExtra("com.cynonex.weiju.fragment", name);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        getActivity().startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {

            this.getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
        }

    }

    /**
     * 启动浏览器
     *
     * @param url
     * @param title
     */
    private void startBrowseUrl(String url, String title) {
        Intent intent = new Intent(this.getActivity(), WeijuBrowserActivity.class);
        Bundle bundle = new Bundle();
        // The URL and the optional title travel inside a nested bundle under the
        // "com.cynonex.weiju.bundle" extra, not as top-level extras.
        bundle.putString("com.cynonex.weiju.browser.url", url);
        if (title != null) {
            bundle.putString("com.cynonex.weiju.browser.title", title);
        }
        intent.putExtra("com.cynonex.weiju.bundle", bundle);
        getActivity().startActivity(intent);
        if (AppConfig.isTransitionEnabled()) {
            this.getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }

}
