package nic.mactionsoft_live.utility;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import nic.mactionsoft_live.entities.PlanunitEntity;

/** A spinner's rows: the label row first, then the items, each shown by its toString(). */
public class CustomSpinnerAdapter extends ArrayAdapter<Object> {

    public CustomSpinnerAdapter(Context context, int resource, List<?> items, PlanunitEntity label) {
        super(context, resource);
        add(label);
        addAll(items);
    }
}
