/*
 * Feeds a fixed array of strings to an Android list view, showing each string as one vertically
 * centred TextView row.
 */
package im.getsocial.sdk.core.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.getsocial.sdk.core.Utilities;

public class SimpleStringAdapter extends BaseAdapter {

    private String[] mStrings;

    public SimpleStringAdapter(Context context, String[] strings) {
        super();
        mStrings = strings;
    }

    @Override
    public int getCount() {
        return mStrings.length;
    }

    @Override
    public String getItem(int position) {
        return mStrings[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final TextView textView;
        // Only newly created rows get size, padding and gravity. A recycled view is cast to
        // TextView, keeps those settings and gets only its text replaced. The values 8 and 48 go
        // through Utilities.convertToPixels to give the padding and row height.
        if (view == null) {
            int padding = (int) Utilities.convertToPixels(viewGroup.getContext(), 8);
            int listElemHeight = (int) Utilities.convertToPixels(viewGroup.getContext(), 48);
            AbsListView.LayoutParams itemLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listElemHeight);

            textView = new TextView(viewGroup.getContext());
            textView.setLayoutParams(itemLayout);
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            textView = (TextView) view;
        }

        textView.setText(getItem(position));

        return textView;
    }
}
