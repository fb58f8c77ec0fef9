/*
 * Binds each WorkPojo of a shared list to a row check box labelled with the work's name and code.
 * Ticking a box writes the choice straight back into that WorkPojo's selected flag, so a caller
 * reads the choices from getWorkList() rather than from the views.
 */
package nic.mactionsoft_live.activities;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.entities.city.WorkPojo;

/** The activity picker's list: a check box per work that marks it selected. */
public class CardViewDataAdapter extends RecyclerView.Adapter<CardViewDataAdapter.ViewHolder> {
    private final List<WorkPojo> works;

    public CardViewDataAdapter(List<WorkPojo> works) {
        this.works = works;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((CheckBox) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WorkPojo work = works.get(position);
        // A recycled holder still carries the listener of the work it showed before; clearing it
        // first keeps setChecked below from changing that old work's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(work.getWorkName() + " (" + work.getWorkCode() + ")");
        holder.checkBox.setChecked(work.isSelected());
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> work.setSelected(checked));
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    /**
     * This is the same list the adapter was given, so its selected flags are the ones the check
     * boxes have set.
     */
    public List<WorkPojo> getWorkList() {
        return works;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
