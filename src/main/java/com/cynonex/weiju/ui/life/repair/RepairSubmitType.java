package com.cynonex.weiju.ui.life.repair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.cynonex.weiju.R;
import com.cynonex.weiju.api.response.repair.RepairTypesResult;
import com.cynonex.weiju.net.model.repair.RepairType;

import java.util.ArrayList;
import java.util.List;

/**
 * Compound view choosing the repair type from the list the server gives (RepairTask 426). Its
 * first entry asks for a choice and stands for none, so submit can tell that nothing was chosen.
 */
public class RepairSubmitType extends RelativeLayout {

    private Spinner mTypeSpinner;

    private final List<RepairType> mTypes = new ArrayList<RepairType>();

    public RepairSubmitType(Context context) {
        super(context);
        inflate(context, R.layout.life_repair_submit_type, this);
    }

    public RepairSubmitType(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.life_repair_submit_type, this);
    }

    public RepairSubmitType(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.life_repair_submit_type, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set only when this view is inflated from XML, as in the other form views.
        mTypeSpinner = (Spinner) findViewById(R.id.life_repair_submit_type_spinner);
    }

    /**
     * Fills the choice with the types of the result, in server order, after the "choose" entry.
     */
    public void initTypelist(RepairTypesResult result) {
        mTypes.clear();
        List<String> names = new ArrayList<String>();
        names.add(getContext().getString(R.string.life_repair_submit_type_choose));
        if (result != null && result.getTypes() != null) {
            for (RepairType type : result.getTypes()) {
                mTypes.add(type);
                names.add(type.getName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(adapter);
    }

    /**
     * The chosen type, or null while the "choose" entry is selected.
     */
    public RepairType getCurrentItem() {
        int position = mTypeSpinner.getSelectedItemPosition();
        if (position <= 0 || position > mTypes.size()) {
            return null;
        }
        return mTypes.get(position - 1);
    }
}
