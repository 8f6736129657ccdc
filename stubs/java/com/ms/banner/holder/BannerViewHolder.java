// Stand-in for the ms Banner library's page holder (com.ms.banner.holder.BannerViewHolder), which is not
// served here. Banner asks it for one view per page and then binds that page's data into it.
package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

public interface BannerViewHolder<T> {

    /** Creates the view of one page. */
    View createView(Context context);

    /** Fills the view made by the last createView call with the data of the page at position. */
    void onBind(Context context, int position, T data);
}
