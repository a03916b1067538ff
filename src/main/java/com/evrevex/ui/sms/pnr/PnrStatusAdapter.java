/*
 * Fills a list with one four-column row per passenger entry, reading each row's four text values
 * from the held list by position. Entry zero is treated as the column header and drawn in gray.
 * The list is kept in a field rather than handed to the base adapter, so the row count comes from
 * the overridden count method.
 */
package com.evrevex.ui.sms.pnr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrevex.notification.inbox.PassengerInfo;
import com.evrevex.osp.message.R;

import java.util.ArrayList;

public final class PnrStatusAdapter extends ArrayAdapter<PassengerInfo>
{
    private final Context context;
    private final ArrayList<PassengerInfo> passengers;

    public PnrStatusAdapter(Context context, ArrayList<PassengerInfo> passengers)
    {
        // Only the layout goes to the base class, so its own item storage stays empty and getCount
        // below must supply the size.
        super(context, R.layout.list_item_irctc_pnr);
        this.context = context;
        this.passengers = passengers;
    }

    @Override
    @NonNull
    public final View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_irctc_pnr, parent, false);
        TextView serialNumberTextView = (TextView) rowView.findViewById(R.id.serialNumberTv);
        TextView bookingStatusTextView = (TextView) rowView.findViewById(R.id.bookingStatusTv);
        TextView currentStatusTextView = (TextView) rowView.findViewById(R.id.currentStatusTv);
        TextView coachPositionTextView = (TextView) rowView.findViewById(R.id.coachPositionTv);

        // position is always below passengers.size(), because the list only asks for rows up to
        // the count getCount reports.
        serialNumberTextView.setText(passengers.get(position).firstValue);
        bookingStatusTextView.setText(passengers.get(position).secondValue);
        currentStatusTextView.setText(passengers.get(position).thirdValue);
        coachPositionTextView.setText(passengers.get(position).fourthValue);

        // The first row is the header and is shown in gray
        if (position == 0)
        {
            serialNumberTextView.setTextColor(ContextCompat.getColor(context, R.color
                    .irctc_pnr_gray));
            bookingStatusTextView.setTextColor(ContextCompat.getColor(context, R.color
                    .irctc_pnr_gray));
            currentStatusTextView.setTextColor(ContextCompat.getColor(context, R.color
                    .irctc_pnr_gray));
            coachPositionTextView.setTextColor(ContextCompat.getColor(context, R.color
                    .irctc_pnr_gray));
        }
        return rowView;
    }

    @Override
    public final int getCount()
    {
        // The size includes the header entry at index zero, so three passengers need four entries.
        return passengers.size();
    }
}
