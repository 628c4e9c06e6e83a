/*
 * Adapts a list of inbox items to RecyclerView rows that show a title, a message, a URL parsed as
 * HTML and a date/time. The adapter keeps the caller's list by reference, so getItemCount reflects
 * its current size. Tapping a row hands that row's item to the callback passed to the constructor.
 */
package com.weltevel.binovation.inbox;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltevel.binovation.R;
import com.weltevel.binovation.inbox.model.Datum;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private List<Datum> listData;
    private NotificationItemSelected notificationItemSelected;

    public NotificationAdapter(List<Datum> listData, NotificationItemSelected notificationItemSelected) {
        this.listData = listData;
        this.notificationItemSelected = notificationItemSelected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        return new ViewHolder(layoutInflater.inflate(R.layout.view_notification_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.notificationTitle.setText(listData.get(position).getTitle());
        viewHolder.notificationMessage.setText(listData.get(position).getNotification());
        // The URL text is parsed as HTML, so any markup in it is rendered as formatted text rather
        // than shown literally.
        viewHolder.notificationUrl.setText(Html.fromHtml(listData.get(position).getNotiUrl()));
        viewHolder.notificationDateTime.setText(listData.get(position).getDateTime());

        // Each bind sets a fresh listener, which replaces the one left on a recycled row from its
        // earlier item.
        viewHolder.linearLayout.setOnClickListener(view -> {
            notificationItemSelected.onNotificationItemClicked(listData.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * Finds each child view once, when a row is inflated, so binding does not repeat the lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView notificationTitle;
        private TextView notificationUrl, notificationMessage;
        private TextView notificationDateTime;
        private LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearNotificationLayout);
            notificationTitle = itemView.findViewById(R.id.notificationTitle);
            notificationUrl = itemView.findViewById(R.id.notificationUrl);
            notificationMessage = itemView.findViewById(R.id.notificationMessage);
            notificationDateTime = itemView.findViewById(R.id.notificationDate);
        }
    }

    /**
     * Declared package-private, so only types in this package can implement it and supply the
     * click callback.
     */
    interface NotificationItemSelected {
        void onNotificationItemClicked(Datum datum);
    }
}
