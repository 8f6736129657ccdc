/*
 * Holds references to a grid item's image, two text views and its relative layout.
 */
package com.lordedex.pharmacy.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GrideHolder {
    ImageView grid_view_iv;
    TextView grid_view_text;
    TextView grid_view_company_text;
    RelativeLayout grid_view_rl;
}
