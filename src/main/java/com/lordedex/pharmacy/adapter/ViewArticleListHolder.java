/*
 * Holds one article row's icon, name, tags and container views so an adapter looks them up once.
 */
package com.lordedex.pharmacy.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewArticleListHolder {
    ImageView icon_image;
    TextView name_article;
    TextView article_tags;
    RelativeLayout relativeLayout;
}
