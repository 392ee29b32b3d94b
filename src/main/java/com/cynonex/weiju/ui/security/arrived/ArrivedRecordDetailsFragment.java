/*
 * Displays one arrival record: its time, visitor, source name and attached image. The record comes
 * from the fragment arguments in onCreate, and the views are looked up in onCreateView.
 * onActivityCreated runs after both and fills the views in, so the record and the views are
 * already set when it reads them. Tapping the image asks the application to open the attachment.
 */
package com.cynonex.weiju.ui.security.arrived;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.task.ImageLoader2;
import com.cynonex.weiju.utils.TimeUtils;

public class ArrivedRecordDetailsFragment extends Fragment {

    public final static String TAG = ArrivedRecordDetailsFragment.class.getCanonicalName();

    ArrivedRecord mRecord;

    ImageView mIconImageView;
    TextView mTimeTextView;
    TextView mUserTextView;
    TextView mLocationTextView;

    @Override
    public void onCreate( Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        // The record must be in the arguments under this exact key, and the cast expects an
        // ArrivedRecord there.
        mRecord = (ArrivedRecord)getArguments().get("com.cynonex.weiju.arrivedrecord");
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the fragment framework attaches the returned
        // view to the container rather than this method.
        View view = inflater.inflate(R.layout.arrived_details, null);
        mIconImageView = (ImageView)view.findViewById(R.id.iconImageView);
        mTimeTextView = (TextView)view.findViewById(R.id.timeTextView);
        mUserTextView = (TextView)view.findViewById(R.id.userTextView);
        mLocationTextView = (TextView)view.findViewById(R.id.locationTextView);
        return view;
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
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // TimeUtils turns the stored time into display text, while the visitor and source name are
        // shown as stored.
        mTimeTextView.setText(TimeUtils.formatTime(mRecord.getTime()));
        mUserTextView.setText(mRecord.getVisitor());
        mLocationTextView.setText(mRecord.getSourceName());
        // ImageLoader2 loads the thumbnail into the icon view using the ARRIVED image type.
        ImageLoader2.display(mRecord.getAttachmentUrl(), mIconImageView,
                ImageLoader2.ImageType.ARRIVED);

        mIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same attachment URL is passed as both of the first two arguments, and the
                // image type here is DEFAULT rather than the ARRIVED type used for the thumbnail.
                WeijuApplication.getInstance().openImage(mRecord.getAttachmentUrl(),
                        mRecord.getAttachmentUrl(), ImageLoader2.ImageType.DEFAULT, false);
            }
        });

    }
}
