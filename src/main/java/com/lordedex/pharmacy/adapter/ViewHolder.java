/*
 * Holds references to one row's image, text, linear and relative layouts and marquee views. An
 * adapter can find them once and reuse them for recycled rows instead of searching the view tree
 * again.
 */
package com.lordedex.pharmacy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sunfusheng.marqueeview.MarqueeView;

class ViewHolder {
 ImageView imageView,icon_image;
 TextView name_item,insurance_tags,name_insurance,insurance_conscrip;
 View view;
 MarqueeView marqueeView;
 LinearLayout linearlayout;
 LinearLayout insurance_ll,article_ll;

ImageView article_icon_image;
 TextView article_name,article_tags;

 RelativeLayout article_relativeLayout;


}
