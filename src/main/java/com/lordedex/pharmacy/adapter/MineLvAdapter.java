/*
 * Backs a list of profile menu rows built from UserInfo entries, recycling row views through a
 * ViewHolder stored as the view tag. Each row shows the entry's name, hides its divider on the
 * last row and gets a header background on the first. A tap needs a network connection. With no
 * saved phone code it opens RegisterAndLoginActivity, otherwise it opens the entry's policy URL in
 * WebViewThirdActivity.
 */
package com.lordedex.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.activity.RegisterAndLoginActivity;
import com.lordedex.pharmacy.activity.webview.WebViewThirdActivity;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lordedex.pharmacy.util.UriTools;

import java.util.List;

public class MineLvAdapter extends BaseAdapter {
    private List<UserInfo> list;
    private Context context;

    public MineLvAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so an id stays tied to an entry only while the
        // list is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means no recycled row is available, so one is inflated and its children are
        // looked up once and cached in the tag. Recycled rows reuse that holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mine_list_item, null);
            holder = new ViewHolder();
            holder.person_develop_rl = (RelativeLayout) view.findViewById(R.id.person_develop_rl);
            holder.text_develop = (TextView) view.findViewById(R.id.text_develop);
            holder.person_develop_icon = (ImageButton) view.findViewById(R.id.person_develop_icon);
            holder.small_line = view.findViewById(R.id.small_line);
            holder.big_line_view = view.findViewById(R.id.big_line_view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Visibility is set in both branches because a recycled view may still carry another row's
        // state. For example, with 4 entries only position 3 hides small_line.
        if (i == (list.size() -1)) {
            holder.small_line.setVisibility(View.GONE);
        } else {
            holder.small_line.setVisibility(View.VISIBLE);
        }
        if (i == 0) {
            holder.person_develop_rl.setBackgroundResource(R.drawable.personal_bg_header_selector);
        }

        // name is final so the click listener can capture it, and it also picks the branch in the
        // switch below.
        final String  name= list.get(i).getName();
        holder.text_develop.setText(name);
        holder.person_develop_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A return of 0 from isConnectingToInternet is treated as offline: a short toast
                // is shown and the tap goes no further.
                if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                    ToastUtils.showShort("当前没有网络连接");
                    return;
                }
                // A null or empty phone code from ProfileManager sends the user to
                // RegisterAndLoginActivity instead of the page.
                String phone = ProfileManager.getInstance().getPhoneCode(context);
                if (TextUtils.isEmpty(phone)) {
                    ActivityUtils.startActivity(new Intent(context, RegisterAndLoginActivity.class));
                } else {
                    // A switch on a String compares with equals, so only an exact name match takes
                    // the first case, and every other name falls to default.
                    switch (name) {
                        case "关于我们":
                            if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                ToastUtils.showShort("当前没有网络连接");
                            } else {
                                    Intent aboutIntent = new Intent(context, WebViewThirdActivity.class);
                                    aboutIntent.putExtra("url", UriTools.getUrl(list.get(i).getPolicy() ));
                                    // This case differs from default by also passing the app
                                    // version name as the version_number extra and by logging the
                                    // tap.
                                    aboutIntent.putExtra("version_number",""+ AppUtils.getAppVersionName());

                                    context.startActivity(aboutIntent);
                            }
                            LogUtils.e("name111  DeviceUtils.getSDKVersionCode()===" + name + ":::" + AppUtils.getAppVersionName());
                            break;

                        default:
                            if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                                ToastUtils.showShort("当前没有网络连接");
                            } else {
                                Intent pageIntent = new Intent(context, WebViewThirdActivity.class);
                                pageIntent.putExtra("url", UriTools.getUrl(list.get(i).getPolicy() ));
                                context.startActivity(pageIntent);
                            }
                            break;
                    }
                }

            }
        });

        return view;
    }


    /**
     * Caches the child views of one row so getView skips the findViewById lookups for recycled
     * rows.
     */
    class ViewHolder {
        private RelativeLayout person_develop_rl;
        private TextView text_develop;
        private ImageButton person_develop_icon;
        private View small_line;
        private View big_line_view;

    }
}
