package com.cynonex.weiju.ui.homepage.life;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.IntentConstants;
import com.cynonex.weiju.task.LifeMenuTask;
import com.cynonex.weiju.ui.adapter.MenuItem;
import com.cynonex.weiju.ui.browser.CommonBrowserActivity;
import com.cynonex.weiju.ui.homepage.HomepageBaseFragment;
import com.cynonex.weiju.ui.life.bill.BillActivity;
import com.cynonex.weiju.ui.life.bulletin.BulletinActivity;
import com.cynonex.weiju.ui.life.repair.RepairListActivity;
import com.cynonex.weiju.utils.AppConfig;

/**
 * Home tab of the community services: a grid of the life menu. The menu comes from LifeMenuTask,
 * loader 498 from the cached menu when the tab is built and 497 from the server after login (on
 * attach when the login ended first); both fall back to LifeListAdapter.initList. Bulletins, bills and repairs open their screens (they
 * need an apartment); any other service opens its link in the browser, and one without a link
 * does nothing.
 */
public class LifeFragment extends HomepageBaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = LifeFragment.class.getCanonicalName();

    GridView mGridView;
    LifeListAdapter mAdapter;

    /** A login finished before the pager attached this page: the server menu loads on attach. */
    private boolean mLoadAfterAttach = false;

    // Loader ids: 497 life menu from the server, 498 from the cache
    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            return new LifeMenuTask(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            if (getActivity() == null) {
                return;
            }
            getActivity().getLoaderManager().destroyLoader(loader.getId());
            LifeMenuTask task = (LifeMenuTask) loader;
            // Both loads leave a list, the defaults when neither server nor cache gives one.
            if (task.menuItems != null) {
                mAdapter.setList(task.menuItems);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };

    public static LifeFragment newInstance() {
        LifeFragment fragment = new LifeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new LifeListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.homepage_life, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadLifeMenu(mLoadAfterAttach ? IntentConstants.ACTION_LOAD_LIFE_MENU
                : IntentConstants.ACTION_RELOAD_LIFE_MENU);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void loadDataAfterLogin() {
        super.loadDataAfterLogin();

        mLoadAfterAttach = getActivity() == null;
        loadLifeMenu(IntentConstants.ACTION_LOAD_LIFE_MENU);
    }

    /**
     * Destroy before init, so a second load with the same id runs again instead of handing back
     * the last result.
     */
    private void loadLifeMenu(int id) {
        if (getActivity() != null) {
            getActivity().getLoaderManager().destroyLoader(id);
            getActivity().getLoaderManager().initLoader(id, new Bundle(), mLoaderCallbacks);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = (MenuItem) view.getTag(R.id.tag_first);
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(item.getName())) {
            intent.putExtra("com.cynonex.weiju.title", item.getName());
        }
        switch (item.getID()) {
        case LifeListAdapter.MENU_ID_BULLETIN:
            if (isApartmentEmpty()) {
                return;
            }
            intent.setClass(getActivity(), BulletinActivity.class);
            break;
        case LifeListAdapter.MENU_ID_PROPERTY_BILL:
            if (isApartmentEmpty()) {
                return;
            }
            intent.setClass(getActivity(), BillActivity.class);
            break;
        case LifeListAdapter.MENU_ID_HOUSE_REPAIR:
            if (isApartmentEmpty()) {
                return;
            }
            intent.setClass(getActivity(), RepairListActivity.class);
            break;
        default:
            // The web page (1) and the services without a screen of their own open their link.
            if (TextUtils.isEmpty(item.getJumpUrl())) {
                return;
            }
            intent.setClass(getActivity(), CommonBrowserActivity.class);
            Bundle data = new Bundle();
            data.putString("com.cynonex.weiju.browser.url", item.getJumpUrl());
            intent.putExtra("com.cynonex.weiju.bundle", data);
            break;
        }
        getActivity().startActivity(intent);

        if (AppConfig.isTransitionEnabled()) {
            getActivity().overridePendingTransition(R.anim.a1, R.anim.a2);
        }
    }
}
