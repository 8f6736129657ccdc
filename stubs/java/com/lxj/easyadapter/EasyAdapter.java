// Stand-in for EasyAdapter (com.lxj.easyadapter.EasyAdapter), a RecyclerView adapter; the app only
// declares a field of this type.
package com.lxj.easyadapter;

import android.support.v7.widget.RecyclerView;

public abstract class EasyAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
