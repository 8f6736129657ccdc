/*
 * Keeps one list row's image, text and layout views so a recycled row need not look them up again.
 */
package com.lordedex.pharmacy.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewListHolder {
    ImageView imageView;
    TextView footer_text;
    TextView insurance_tags, name_insurance, insurance_conscrip;
    TextView text_style;
    LinearLayout insurance_linearlayout;
    LinearLayout item_ll;
}
