/*
 * Shows each user's name in a plain one-line row, reading the same list the card stack's adapter
 * uses. It listens to that adapter and redraws every row whenever that adapter reports a whole-set
 * change, so both views follow one list.
 */
package com.dallatra.rwandadating.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatra.rwandadating.models.DateUser;

import java.util.List;

/**
 * The dates list: one row per user, kept in step with the card stack's adapter over the same users.
 */
public class DateListAdapter extends RecyclerView.Adapter<DateListAdapter.ViewHolder> {

    private final List<DateUser> dateUsers;

    public DateListAdapter(List<DateUser> dateUsers, RecyclerView.Adapter<?> cards) {
        this.dateUsers = dateUsers;
        // Only onChanged is overridden, so range notifications on the cards adapter, such as item
        // inserts or removals, leave these rows as they were until the next whole-set change.
        cards.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform's simple_list_item_1 row keeps its single TextView under
        // android.R.id.text1, which the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(dateUsers.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return dateUsers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
