/*
 * Receives the date chosen in the end-date picker opened by MaxDateClickListener and writes it
 * into that listener's bean as max_date and onto its end button; the other SelectCallback methods
 * are passed to NoOpCallbacks helpers.
 */
package app.basetype;

import app.ui2.NoOpCallbacks;
import app.ui2.SelectCallback;

class MaxDateCallback implements SelectCallback
{
    final MaxDateClickListener listener;

    MaxDateCallback( MaxDateClickListener listener )
    {
        this.listener = listener;
    }

    @Override
    public void onSelected(int type, String date)
    {
        NoOpCallbacks.notifyIndexText(this, type, date);
    }

    @Override
    public void onTextSelected(String date)
    {
        listener.bean.max_date = date;
        listener.holder.maxButton.setText(date);
    }

    @Override
    public void onIndexSelected(int type) {
        NoOpCallbacks.notifyIndex(this, type);
    }

    @Override
    public void onPairSelected(String time, String dateTime)
    {
        NoOpCallbacks.notifyTextPair(this, time, dateTime);
    }
}
