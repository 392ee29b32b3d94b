/*
 * Shows whether the elevator is called, whether its door station is online, and any error, using
 * two loaders in sequence. onResume and the refresh view both start the configuration loader 306.
 * Only when it succeeds does onLoadFinished start the status loader 305, whose page fills the two
 * state texts. A failure at either step shows the error text and ends the chain, leaving the
 * earlier state texts as they were.
 */
package com.cynonex.weiju.ui.discovery.jinboelevator;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.task.ElevatorConfigPage;
import com.cynonex.weiju.task.ElevatorStatusPage;
import com.cynonex.weiju.ui.activity.BaseActivity;

/**
 * The state of the home elevator. Each time the screen shows, and on refresh, it asks for the
 * elevator configuration (ElevatorConfigPage 306), which tells whether the elevator server can be
 * reached, and then for the status (ElevatorStatusPage 305): whether the elevator is called, and
 * whether its door station is online.
 */
public class JinboElevatorActivity extends BaseActivity {

    /**
     * Set only from a successful status page; until then they keep the layout's text.
     */
    private TextView mStateTextView;
    private TextView mStationTextView;
    private TextView mErrorTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("com.cynonex.weiju.title")) {
            setTitle(intent.getStringExtra("com.cynonex.weiju.title"));
        } else {
            setTitle(R.string.discovery_item_jinbo_elevator);
        }

        ViewGroup containerView = (ViewGroup) findViewById(R.id.emptyContainer);
        View contentView = getLayoutInflater().inflate(R.layout.jinbo_elevator_content, containerView, false);
        mStateTextView = (TextView) contentView.findViewById(R.id.stateTextView);
        mStationTextView = (TextView) contentView.findViewById(R.id.statusTextView);
        mErrorTextView = (TextView) contentView.findViewById(R.id.elevatorErrorTextView);
        View refreshView = contentView.findViewById(R.id.refreshView);
        // 305 asks again
        refreshView.setTag(305);
        refreshView.setOnClickListener(this);
        containerView.addView(contentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the state is read again after any other activity.
        startLoader(306);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if ((Integer) v.getTag() == 305) {
            startLoader(306);
        }
    }

    private void startLoader(int id) {
        // Destroy then init, so each request runs a new task instead of redelivering a finished
        // loader's result.
        getLoaderManager().destroyLoader(id);
        getLoaderManager().initLoader(id, new Bundle(), mLoaderCallbacks);
    }

    // Loader ids: 306 configuration, 305 status
    private LoaderManager.LoaderCallbacks<ServiceException> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceException>() {

        @Override
        public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
            // Any id other than 306 gets a status page; only 305 is ever started besides it.
            if (id == 306) {
                return new ElevatorConfigPage(JinboElevatorActivity.this, args);
            }
            return new ElevatorStatusPage(JinboElevatorActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
            // Destroyed at once, so the next start for this id creates a new task.
            getLoaderManager().destroyLoader(loader.getId());
            if (!result.isValid()) {
                mErrorTextView.setVisibility(View.VISIBLE);
                mErrorTextView.setText(result.getUserMessage());
                return;
            }
            // The error text clears on each successful step.
            mErrorTextView.setVisibility(View.GONE);
            if (loader.getId() == 306) {
                startLoader(305);
            } else {
                ElevatorStatusPage page = (ElevatorStatusPage) loader;
                mStateTextView.setText(page.called ? R.string.jinbo_elevator_called
                        : R.string.jinbo_elevator_idle);
                // Status 1 counts as online; every other value shows offline.
                mStationTextView.setText(page.status.getStatus() == 1 ? R.string.jinbo_elevator_online
                        : R.string.jinbo_elevator_offline);
            }
        }

        @Override
        public void onLoaderReset(Loader<ServiceException> loader) {

        }
    };
}
