/*
 * Binds a list of users to swipeable cards. Each holder inflates item_date_card once, and each
 * bind fills its name, location and about texts from the user at that position. The adapter keeps
 * the caller's list itself rather than a copy, so changes to that list appear only after the
 * caller notifies the adapter.
 */
package com.dallatra.rwandadating.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatra.rwandadating.R;
import com.dallatra.rwandadating.models.DateUser;

import java.util.List;

/**
 * The card stack's adapter: one card per user.
 */
public class DateCardAdapter extends RecyclerView.Adapter<DateCardAdapter.ViewHolder> {

    private final List<DateUser> dateUsers;

    public DateCardAdapter(List<DateUser> dateUsers) {
        this.dateUsers = dateUsers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is still
        // passed so the layout's params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null field shows as empty text, since TextView treats null as empty.
        DateUser dateUser = dateUsers.get(position);
        holder.name.setText(dateUser.getName());
        holder.location.setText(dateUser.getLocation());
        holder.about.setText(dateUser.getAbout_u());
    }

    @Override
    public int getItemCount() {
        return dateUsers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, location, about;

        /**
         * Looks up the three TextViews once per holder so binding does no view searches; a layout
         * without one of these ids leaves it null, and binding then throws.
         */
        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.card_name);
            location = itemView.findViewById(R.id.card_location);
            about = itemView.findViewById(R.id.card_about);
        }
    }
}
