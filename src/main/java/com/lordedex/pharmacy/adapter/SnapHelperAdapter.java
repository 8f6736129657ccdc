/*
 * Binds a list of UserInfo records into cards inflated from R.layout.item for a RecyclerView. On
 * each bind the adapter shows or hides a title row, shortens the name text on narrow screens, and
 * loads or clears the card image with Glide. It also wires a "more" tap that posts the item's
 * title and then the string "more_flag" on the default EventBus. The constructor's Context is used
 * for inflating, for the screen width and for Glide, and it is cast to Activity while binding.
 */
package com.lordedex.pharmacy.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.bean.UserInfo;
import com.lordedex.pharmacy.manager.ProfileManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SnapHelperAdapter extends RecyclerView.Adapter<SnapHelperAdapter.GalleryViewHoler> {
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so binding and the item count read whatever it holds
     * at that moment.
     */
    private List<UserInfo> list;
    /**
     * Must be an Activity, because onBindViewHolder casts it to check isFinishing; any other
     * Context type throws ClassCastException on the first bind.
     */
    private Context context;

    public void setOnItemClickListener(onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    private onItemClick onItemClick;

    public SnapHelperAdapter(Context context, List<UserInfo> list) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        this.list=list;
    }

    @Override
    public GalleryViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params and leaves
        // attaching the card to the RecyclerView.
        View mView = mInflater.inflate(R.layout.item, parent,
                false);
        return new GalleryViewHoler(mView);

    }


    @Override
    public void onBindViewHolder(GalleryViewHoler holder, final int position) {
        // Holders are recycled, so both branches set visibility. GONE also frees the row's space
        // when the title is null or empty.
        String title_big=list.get(position).getTitle();
        if (!TextUtils.isEmpty(title_big)){
            holder.title_big_tv.setText(title_big);
            holder.big_title_rl.setVisibility(View.VISIBLE);
        }else {
            holder.big_title_rl.setVisibility(View.GONE);
        }
        // Narrow screens clamp the name to one line of at most 10 ems, ending in an ellipsis. A
        // reported width of 480 takes this path; 720 keeps the layout's own settings.
        if (500>ProfileManager.getInstance().getKeyScreenWith(context)){
            holder.name_insurance_tv.setMaxEms(10);
            holder.name_insurance_tv.setEllipsize(TextUtils.TruncateAt.END);
            holder.name_insurance_tv.setSingleLine(true);
        }
        // With no disk cache, each bind loads the image again. The load is skipped once the
        // Activity is finishing.
        if (list.get(position).getImg()!=null&&list.get(position).getImg().length() > 0&&!TextUtils.isEmpty(list.get(position).getImg())) {
            String image_url = list.get(position).getImg();
            if (!((Activity) context).isFinishing()) {
                Glide.with(context).load(image_url).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(holder.bigimage);
            }
        } else if (!((Activity) context).isFinishing()) {
            // No image: a recycled card drops the earlier item's picture and any load into it.
            Glide.with(context).clear(holder.bigimage);
        }
        // Each bind replaces the previous listener and captures the bound position, so a tap reads
        // the list at that index as it stands then. Subscribers get the title first and
        // "more_flag" second.
        holder.more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(list.get(position).getTitle());
                EventBus.getDefault().post("more_flag");
            }
        });

    }

    @Override
    public int getItemCount() {
        return
                list.size();
    }


    /**
     * Looks up each view once per inflated card. Every id must exist in R.layout.item with the
     * cast type, or construction throws.
     */
    class GalleryViewHoler extends RecyclerView.ViewHolder {
        private ImageView bigimage;
        private TextView title_big_tv;
        private TextView more_tv;

        private RelativeLayout icon_image_rl;
        private RelativeLayout big_title_rl;
        private LinearLayout linearLayout;
        private TextView name_insurance_tv;
        private TextView money_insurance_tv;
        private TextView name_year_tv;
        private TextView insurance_age_tv;
        private TextView insurance_company_tv;
        private TextView insurance_content_tv;
        private TextView insurance_period_tv;
        private TextView promotion_money_tv;

        public GalleryViewHoler(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.insurance_linearlayout);
            big_title_rl= (RelativeLayout) itemView.findViewById(R.id.big_title_rl);
            bigimage = (ImageView) itemView.findViewById(R.id.icon_image);
            icon_image_rl= (RelativeLayout) itemView.findViewById(R.id.icon_image_rl);
            name_insurance_tv= (TextView) itemView.findViewById(R.id.name_insurance_tv);
            money_insurance_tv= (TextView) itemView.findViewById(R.id.money_insurance_tv);
            name_year_tv= (TextView) itemView.findViewById(R.id.name_year_tv);
            insurance_age_tv= (TextView) itemView.findViewById(R.id.insurance_age_tv);
            insurance_company_tv= (TextView) itemView.findViewById(R.id.insurance_company_tv);
            insurance_content_tv= (TextView) itemView.findViewById(R.id.insurance_content_tv);
            insurance_period_tv= (TextView) itemView.findViewById(R.id.insurance_period_tv);
            title_big_tv= (TextView) itemView.findViewById(R.id.title_big_tv);
            more_tv= (TextView) itemView.findViewById(R.id.more_tv);

        }

    }

    public interface onItemClick {
        public void onItemClick(int pos, View view, int state);

    }
}
