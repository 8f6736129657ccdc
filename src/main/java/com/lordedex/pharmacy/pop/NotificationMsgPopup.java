/*
 * Shows a full-width picker of the items of one category type, laid out four per row and read from
 * the cache under that type. Selection flows over EventBus. A click posts the item's id as a
 * String, which this popup's own onpopEvent receives to rebuild the grid with that item flagged,
 * and the click also stores the item under notificationPopBeanStr. On open, a choice cached under
 * "pop_" plus the type is re-posted the same way so it shows as selected. The sure button posts
 * the stored pick as a GridAndPopBean tagged with the type, and the popup unregisters on dismiss.
 */
package com.lordedex.pharmacy.pop;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.adapter.GridNotificationAdapter;
import com.lordedex.pharmacy.bean.GridAndPopBean;
import com.lordedex.pharmacy.customview.MyGridView;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lxj.xpopup.core.PositionPopupView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationMsgPopup extends PositionPopupView {
    private Context context;
    private MyGridView gridPop;
    private String type;
    private GridAndPopBean gridAndPopBean;
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_notification_msg;
    }
    public NotificationMsgPopup(@NonNull Context context,String type) {
        super(context);
        this.context = context;
        this.type = type;
    }
    public NotificationMsgPopup(@NonNull Context context, String type, GridAndPopBean gridAndPopBean) {
        super(context);
        this.context = context;
        this.type = type;
        this.gridAndPopBean = gridAndPopBean;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        gridPop = findViewById(R.id.gridView1);
        // A pick left by an earlier picker, of this category or another, is not this one's.
        CacheDoubleUtils.getInstance().remove("notificationPopBeanStr");
        List<GridAndPopBean> popBeanList = JSONObject.parseArray(CacheDoubleUtils.getInstance().getString(type), GridAndPopBean.class);
        // Registering before the post below lets this popup's own subscriber see the restored
        // choice. gridPop must already be found, because onpopEvent writes to it.
        EventBus.getDefault().register(NotificationMsgPopup.this);
        GridNotificationAdapter gridNotificationAdapter = new GridNotificationAdapter(context,popBeanList,"","pop");
        gridPop.setNumColumns(4);
        gridPop.setAdapter(gridNotificationAdapter);
        // A failure to parse the saved choice is ignored, and the grid stays as first built.
        try{
            GridAndPopBean gridAndPopBean = JSON.parseObject(CacheDoubleUtils.getInstance().getString("pop_"+type), GridAndPopBean.class);
            // An entry whose short name is "全部", or one with no id, is not re-posted.
            if(gridAndPopBean!=null&&!"全部".equals(gridAndPopBean.getShortName()) &&gridAndPopBean.getId()!=null){
                EventBus.getDefault().post(""+gridAndPopBean.getId());
            }
        }catch (Exception e){

        }
        gridPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (InternetConnDetector.getInstance(context).isConnectingToInternet() == 0) {
                    ToastUtils.showLong("当前没有网络连接");
                    return;
                }
                GridAndPopBean gridAndPopBean = (GridAndPopBean) parent.getItemAtPosition(position);
                if (gridAndPopBean != null) {
                    LogUtils.e("gridAndPopBean=="+JSON.toJSONString(gridAndPopBean));
                    gridAndPopBean.setFlag("1");
                    // The id goes out as a String so onpopEvent picks it up; any other String
                    // subscriber on the default bus receives it too.
                    EventBus.getDefault().post(""+gridAndPopBean.getId());
                    String jsonString = JSON.toJSONString(gridAndPopBean);
                    // The pick is kept under "notificationPopBeanStr" until sure_btn reads it
                    // back; the next picker's onCreate clears it.
                    CacheDoubleUtils.getInstance().put("notificationPopBeanStr",jsonString);
                }
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only index, id, name, shortName and code are copied from the stored pick, and
                // type comes from this popup. index or id are null if the stored JSON lacks them.
                JSONObject jobj = JSON.parseObject(CacheDoubleUtils.getInstance().getString("notificationPopBeanStr"));
                // nothing has been selected yet
                if (jobj == null) {
                    dismiss();
                    return;
                }
                GridAndPopBean gridAndPopBean = new GridAndPopBean();
                gridAndPopBean.setFlag("1");
                gridAndPopBean.setType(type);
                gridAndPopBean.setIndex(jobj.getInteger("index"));
                gridAndPopBean.setId(jobj.getInteger("id"));
                gridAndPopBean.setName(jobj.getString("name"));
                gridAndPopBean.setShortName(jobj.getString("shortName"));
                gridAndPopBean.setCode(jobj.getString("code"));
                // Posted as a GridAndPopBean rather than a String, so onpopEvent does not receive
                // it.
                EventBus.getDefault().post(gridAndPopBean);
                dismiss();
            }
        });
    }
    @Override
    protected int getPopupWidth() {
        return ScreenUtils.getScreenWidth();
    }
    @Override
    protected void onDismiss() {
        // Pairs with the register in onCreate, so the dismissed popup no longer gets String
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onpopEvent(String msg){
        // The list is re-read from the cache on each event, so only the item matching this message
        // is flagged and a mark from an earlier event is not carried over. For example, clicking
        // id 3 and then id 5 leaves only 5 flagged, unless the cached list itself carries flags.
        List<GridAndPopBean> popBeanList = JSONObject.parseArray(CacheDoubleUtils.getInstance().getString(type), GridAndPopBean.class);
        for(GridAndPopBean gridAndPopBean:popBeanList){
            if(msg.equals(""+gridAndPopBean.getId())){//已点击
                gridAndPopBean.setFlag("1");
            }
        }
        GridNotificationAdapter gridNotificationAdapter = new GridNotificationAdapter(context,popBeanList,"","pop");
        gridPop.setNumColumns(4);
        gridPop.setAdapter(gridNotificationAdapter);
    }

}
