/*
 * Shows each string of the list as one TextView row inflated from list_item. The list is held as
 * given and is never copied, so changes to it appear once the adapter is notified of them.
 */
package knight.got5;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row of text per entry of the list.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private final ArrayList<String> entries;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    public RecyclerViewAdapter(ArrayList<String> entries) {
        this.entries = entries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The list_item layout's root must be a TextView, or this cast fails.
        TextView text = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(text);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(entries.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are shown.
        return entries == null ? 0 : entries.size();
    }
}
