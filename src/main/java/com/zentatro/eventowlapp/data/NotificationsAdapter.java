/*
 * Shows a list of EONotification objects in a RecyclerView, one row per element with its title and
 * body. onCreateViewHolder inflates the row layout, and NotificationViewHolder looks up the two
 * text views once. onBindViewHolder then only copies values from the notification at the given
 * position. The list is kept by reference, so a caller that changes it must notify the adapter.
 */
package com.zentatro.eventowlapp.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentatro.eventowlapp.R;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    private LayoutInflater inflater;

    private List<EONotification> notifications;

    /**
     * The inflater is taken from the context once and reused for every row.
     */
    public NotificationsAdapter(Context c, List<EONotification> notifications) {
        inflater = LayoutInflater.from(c);
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while still
        // applying the parent's layout parameters.
        View rootView = inflater.inflate(R.layout.notification_list_item, parent, false);
        return new NotificationViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        EONotification eon = notifications.get(position);

        holder.title.setText(eon.getTitle());
        holder.body.setText(eon.getBody());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Holds the row's views so that binding skips repeated findViewById lookups.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView title;
        TextView body;
        NotificationViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            title = itemView.findViewById(R.id.notification_title);
            body = itemView.findViewById(R.id.notification_body);
        }
    }

}
