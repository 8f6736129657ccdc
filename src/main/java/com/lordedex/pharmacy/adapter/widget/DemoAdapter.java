/*
 * ListAdapter contract with bulk append and full replacement of UserInfo items, implemented by the
 * list and cursor adapters.
 */
package com.lordedex.pharmacy.adapter.widget;

import android.widget.ListAdapter;

import com.lordedex.pharmacy.bean.UserInfo;

import java.util.List;

public interface DemoAdapter extends ListAdapter {
    void appendItems(List<UserInfo> list);

    void setItems(List<UserInfo> list);
}
