/*
 * Adapter that shows each phone number from the given list in its own row, next to a label that
 * ends in the row's 1-based number.
 */
package com.lannora.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannora.ms.R;

import java.util.List;

public class ChildPhoneAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> allTelPhone;

    public ChildPhoneAdapter(Context context, List<String> allTelPhone) {
        mContext = context;
        this.allTelPhone = allTelPhone;
    }

    public int getCount() {
        return allTelPhone.size();
    }

    public Object getItem(int position) {
        return allTelPhone.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are inflated only when no recycled view is passed in, and then with no parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_info_detail_item, null);
        }

        TextView telPhoneText = (TextView) convertView.findViewById(R.id.user_telphone_main_text);
        TextView telPhone = (TextView) convertView.findViewById(R.id.user_telphone_detail);

        // The label is the fixed prefix plus position + 1, so the row at position 0 shows number 1
        // and the row at position 2 shows number 3.
        telPhoneText.setText("客户副号码" + (position + 1));
        String phoneNum = allTelPhone.get(position);

        telPhone.setText(phoneNum);
        return convertView;
    }
}
