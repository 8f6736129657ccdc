/*
 * Holds references to one grid item's image view and text view.
 */
package com.lordedex.pharmacy.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GridNotificationHolder {
    ImageView grid_view_iv;
    TextView grid_view_text;
}
