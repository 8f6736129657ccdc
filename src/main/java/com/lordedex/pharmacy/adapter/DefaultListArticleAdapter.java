/*
 * Lists UserInfo entries as article rows, each showing an image, a title and a line of
 * space-joined tags. getView reuses recycled rows through a holder kept in the view tag, so child
 * views are looked up only when a row is first inflated. The list is stored by reference, not
 * copied, so its size and order at the moment of each call decide what is shown.
 */
package com.lordedex.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.application.MainApplication;
import com.lordedex.pharmacy.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultListArticleAdapter extends BaseAdapter {
    private List<UserInfo> list;
    private Context context;
    public DefaultListArticleAdapter(Context context, List<UserInfo> list) {
        this.list=list;
        this.context=context;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list is reordered
        // or items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewArticleListHolder viewArticleListHolder;
        View view;
        // Only a newly inflated row gets a new holder; a recycled row brings its holder back
        // through its tag.
        if (convertView==null){
            view = LayoutInflater.from(context).inflate(R.layout.adapter_item_article_list_home, null);
            viewArticleListHolder = new ViewArticleListHolder();
            viewArticleListHolder.icon_image = (ImageView) view.findViewById(R.id.icon_image);
            viewArticleListHolder.article_tags = view.findViewById(R.id.article_tags);
            viewArticleListHolder.name_article = view.findViewById(R.id.name_article);
            view.setTag(viewArticleListHolder);
        }else{
            view = convertView;
            viewArticleListHolder = (ViewArticleListHolder) view.getTag();
        }
        String img = list.get(position).getImg();
        String title = list.get(position).getTitle();
        ArrayList<String> tags = list.get(position).getTags();
        // Each tag is followed by a space, so tags ["a","b"] give "a b " with a trailing space,
        // and an empty tag list gives an empty line.
        StringBuffer stringBuffer = new StringBuffer();
        for (String s : tags) {
            stringBuffer.append(s+" ");
        }
        viewArticleListHolder.article_tags.setText(stringBuffer);
        viewArticleListHolder.name_article.setText(title);
        // Glide skips the disk cache for these images, so an image not held in memory is fetched
        // again. Loading is tied to the application context rather than the adapter's context.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(MainApplication.getContext()).load(img).apply(requestOptions)
                .into(viewArticleListHolder.icon_image);
        return view;
    }
}
