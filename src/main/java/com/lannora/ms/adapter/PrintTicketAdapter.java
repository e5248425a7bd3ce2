package com.lannora.ms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lannora.ms.R;
import com.lannora.ms.entity.PrintTicket;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Month checklist whose selection lives in the caller's TreeSet. A TreeSet ignores a repeated
 * month, so its size can be compared with the row count.
 */
public class PrintTicketAdapter extends BaseAdapter {

    private Context mContext;
    private List<PrintTicket> monthList;
    private TreeSet<String> monthSelList;
    private PrintService service;
    private boolean checkAll;

    /**
     * Only sets the flag for the next bind of each row; monthSelList is not changed here.
     */
    public void checkAll() {
        checkAll = true;
        notifyDataSetChanged();
    }

    public void checkNone() {
        checkAll = false;
        monthSelList.clear();
        notifyDataSetChanged();
    }

    public PrintTicketAdapter(Context context, TreeSet<String> monthSelList, PrintService service) {
        mContext = context;
        this.monthSelList = monthSelList;
        this.service = service;
        monthList = new ArrayList<PrintTicket>();
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setData(List<PrintTicket> ptList) {
        monthList = ptList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return monthList.size();
    }

    public Object getItem(int position) {
        return monthList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_print_item, null);
        }

        CheckBox cb = (CheckBox) convertView.findViewById(R.id.radio_item);
        String month = monthList.get(position).getFormatStr();

        cb.setText(month);

        // The captured month is final, so each listener adds or removes exactly the month of the
        // row it was bound for. It is set before the box is reset below, so a recycled view's old
        // listener does not fire for the previous row's month.
        final String monthNoUnit = monthList.get(position).getYyyyMM();

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 选择完成之后,如果monthList.size=monthSelList.size表示全部被选中
                if (isChecked) {
                    monthSelList.add(monthNoUnit);

                    // "All selected" is reported only when the set holds as many months as there
                    // are rows, e.g. 12 of 12.
                    if (monthSelList.size() == monthList.size()) {
                        service.setAllCheckStatus(true);
                    }
                }
                else {
                    monthSelList.remove(monthNoUnit);
                    // Any uncheck clears the "all" state, even if other months stay selected.
                    checkAll = false;
                    service.setAllCheckStatus(false);
                }
            }
        });

        // Every bind resets the box from the flag and the selection, so a recycled view does not
        // carry the previous row's state and a row scrolled back to keeps its month.
        if (checkAll) {
            cb.setChecked(true);
        } else {
            cb.setChecked(monthSelList.contains(monthNoUnit));
        }

        return convertView;
    }
}
