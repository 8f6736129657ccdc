/*
 * Shows one home-page tab's factory filter grid and the product list it filters, for the tab held
 * in bean. onCreateView builds both grids, replays any cached factory selection for this tab as an
 * EventBus post, then calls getAppHome. getAppHome's response caches the factory groups, builds
 * filter cells and posts the saved selection or a synthetic 全部 one. Each flagged GridAndPopBean
 * for this tab's type reaches onEvent, which stores the chosen id, fetches the matching products
 * into productList and redraws the filter grid as at most eight cells. CacheDoubleUtils holds the
 * shared state: the group array, one item list per type, the selected id per type, and the last
 * selection under "pop_" plus the type.
 */
package com.lordedex.pharmacy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lordedex.pharmacy.R;
import com.lordedex.pharmacy.adapter.DefaultListInsuranceAdapter;
import com.lordedex.pharmacy.adapter.GridPopAdapter;
import com.lordedex.pharmacy.bean.GridAndPopBean;
import com.lordedex.pharmacy.bean.HomeProductBean;
import com.lordedex.pharmacy.bean.TabFragmentListBean;
import com.lordedex.pharmacy.bean.TabMagicBean;
import com.lordedex.pharmacy.callback.JsonCallback;
import com.lordedex.pharmacy.customview.MyGridView;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lordedex.pharmacy.model.LzyResponse;
import com.lordedex.pharmacy.netapi.Urls;
import com.lordedex.pharmacy.pop.NotificationMsgPopup;
import com.lordedex.pharmacy.util.InternetConnDetector;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Has a non-default constructor, which this lint annotation permits. bean must be set, through
 * that constructor or newInstance and setBean, before onCreateView, which reads its type without a
 * null check.
 */
@SuppressLint("ValidFragment")
public class HomeFooterViewPagerFragment extends Fragment{
    /**
     * Four-column grid of factory filter cells. Its adapter is rebuilt on every selection, while
     * the item click listener set in getAppHome stays attached across those rebuilds.
     */
    private MyGridView gridFactory;
    /**
     * One-column grid of products, hidden whenever a product request returns an empty list.
     */
    private MyGridView gridDrug;
    /**
     * Backing list shared with homeProductAdapter. Both product requests clear and refill it in
     * place rather than replacing it.
     */
    private List<HomeProductBean> productList = new ArrayList<>();
    /**
     * Set in onCreateView; the product callbacks create one themselves only while it is still
     * null.
     */
    private DefaultListInsuranceAdapter homeProductAdapter;
    /**
     * The tab this fragment serves. Its type picks the factory group, builds every cache key, and
     * decides which bus events and responses apply here.
     */
    private TabMagicBean bean;

    /**
     * Used by newInstance and by the framework when it re-creates the fragment; bean stays null
     * until setBean is called.
     */
    public HomeFooterViewPagerFragment() {
    }

    public HomeFooterViewPagerFragment(TabMagicBean bean) {
        this.bean = bean;
    }

    /**
     * Creates the fragment through the no-argument constructor and assigns the tab afterwards,
     * instead of passing it to the constructor.
     */
    public static HomeFooterViewPagerFragment newInstance(TabMagicBean bean) {
        HomeFooterViewPagerFragment fragment = new HomeFooterViewPagerFragment();
        fragment.setBean(bean);
        return fragment;
    }

    public void setBean(TabMagicBean bean) {
        this.bean = bean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not just the view's. Fragments for every tab
        // receive each posted GridAndPopBean, which is why onEvent compares types before acting.
        EventBus.getDefault().register(HomeFooterViewPagerFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_home_viewpager, null);
        gridFactory = view.findViewById(R.id.magic_gridPop);
        // Four columns fit the at most eight filter cells built later (全部, up to six factories,
        // and one last cell) into two rows.
        gridFactory.setNumColumns(4);
        gridDrug = view.findViewById(R.id.magic_gridView222);
        gridDrug.setNumColumns(1);
        // The adapter holds productList itself. Responses later clear and refill this same
        // instance and then notify, so the field must not be reassigned.
        homeProductAdapter = new DefaultListInsuranceAdapter(getContext(), "1", productList);
        gridDrug.setAdapter(homeProductAdapter);
        // Replays a selection from the group array cached by an earlier getAppHome response. Any
        // parse or null failure is swallowed and the network load below still runs.
        try {
            List<TabFragmentListBean> listTabFragmentListBean;
            String project_factories_data_array = CacheDoubleUtils.getInstance().getString("project_factories_data_array");
            // parseArray yields null when nothing is cached yet, which the size check below
            // handles.
            listTabFragmentListBean = JSON.parseArray(project_factories_data_array, TabFragmentListBean.class);
            LogUtils.e("viewpager_str == " + project_factories_data_array);
            if (listTabFragmentListBean != null && listTabFragmentListBean.size() > 0) {
                for (int i = 0; i < listTabFragmentListBean.size(); i++) {
                    // Both types are turned into strings first, so a null type on either side
                    // becomes "null" instead of throwing.
                    String homeTabId = "" + bean.getType();
                    String tabId = "" + listTabFragmentListBean.get(i).getType();
                    if (homeTabId.equals(tabId)) {
                        GridAndPopBean initGridAndPopBean = null;
                        String typeHomeTabId = bean.getType();
                        String title = bean.getTitle();
                        List<GridAndPopBean> listQuanbu = listTabFragmentListBean.get(i).getData();
                        // Stamps each item with the tab's title, type and position. The position
                        // later decides whether it is one of the six visible cells (index 0 to 5)
                        // or sits behind 更多.
                        for (int index = 0; index < listQuanbu.size(); index++) {
                            listQuanbu.get(index).setTitle(title);
                            listQuanbu.get(index).setType(typeHomeTabId);
                            listQuanbu.get(index).setIndex(index);
                        }
                        // The key is the type followed by "_home_product_id"; for type "3" it is
                        // "3_home_product_id". The same formula is used in onEvent, getAppHome and
                        // getAppHomeProduct.
                        String  key = (typeHomeTabId + "_").trim() + "home_product_id";
                        String idS = CacheDoubleUtils.getInstance().getString(key);
                        // No saved id: a synthetic 全部 selection is posted, which onEvent handles
                        // by clearing the key and loading the unfiltered products.
                        if (idS == null || idS.trim().length() <= 0) {
                            initGridAndPopBean = new GridAndPopBean();
                            initGridAndPopBean.setFlag("1");
                            initGridAndPopBean.setType(typeHomeTabId);
                            initGridAndPopBean.setShortName("全部");
                            initGridAndPopBean.setCode("quanbu");
                            EventBus.getDefault().post(initGridAndPopBean);
                            LogUtils.e("initGridAndPopBean==" + JSON.toJSONString(initGridAndPopBean));
                        } else {
                            // The loop variable shadows the tab field, so each bean here is a list
                            // item. Every item whose id string equals the saved id is flagged and
                            // posted.
                            for (GridAndPopBean bean : listQuanbu) {
                                if (idS != null && idS.equals("" + bean.getId())) {
                                    bean.setFlag("1");
                                    EventBus.getDefault().post(bean);
                                }
                            }
                            // Caches the stamped list under the bare type key, where onEvent reads
                            // it to rebuild the grid. The no-id branch leaves that key as it was.
                            CacheDoubleUtils.getInstance().put(typeHomeTabId, JSON.toJSONString(listQuanbu));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Runs after the cached replay, so a fresh response may post a second selection for this
        // same tab.
        getAppHome();
        return view;
    }

    /**
     * Runs on the main thread for each GridAndPopBean posted on the default bus. Only events
     * flagged "1" whose type equals this tab's act. A 全部 event clears the saved id and loads
     * unfiltered products; any other stores its id and loads that factory's products. Both then
     * redraw gridFactory from the list cached under the type key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GridAndPopBean bean) {
        LogUtils.e("广播来源==" + bean.getSource() + "::::::::::" +
                "EventBus ==" + JSON.toJSONString(bean));

        if ("1".equals(bean.getFlag())) {
            // this.bean is the tab and bean is the event; the check keeps fragments of other tab
            // types from reacting.
            if (this.bean.getType().equals(bean.getType())) {
                if ("全部".equals(bean.getShortName())) {
                    //清空当前类型记录的选中药厂id
                    String key = ("" + this.bean.getType() + "_").trim() + "home_product_id";
                    CacheDoubleUtils.getInstance().put(key, "");
                    LogUtils.e("全部 type_home_product_id==" + key);
                    // The request starts before the grid is redrawn; its result fills productList
                    // later, from the callback.
                    getAppHomeFirstProduct(bean.getType());
                    try {
                        String gridAndPopBeanListStr = CacheDoubleUtils.getInstance().getString(bean.getType());
                        List<GridAndPopBean> gridAndPopBeanList = JSON.parseArray(gridAndPopBeanListStr, GridAndPopBean.class);
                        List<GridAndPopBean> newList = new ArrayList<>();
                        // The event object itself becomes the first, selected cell. Setting its
                        // type to its own type changes nothing.
                        bean.setShortName("全部");
                        bean.setCode("quanbu");
                        bean.setFlag("1");
                        bean.setType(bean.getType());
                        newList.add(bean);
                        // With eight or more cached items the grid shows 全部, items 0 to 5 and a 更多
                        // cell, eight in all; 10 items give 全部, six factories and 更多. Fewer than
                        // eight show 全部 plus every item, at most eight. A null list leaves only
                        // 全部.
                        if (gridAndPopBeanList != null && gridAndPopBeanList.size() >= 8) {
                            for (int index = 0; index < gridAndPopBeanList.size(); index++) {
                                // Flags are cleared on the freshly parsed copies so no factory
                                // cell looks selected while 全部 is. The cached string itself is not
                                // changed.
                                gridAndPopBeanList.get(index).setFlag("0");
                            }
                            for (int i = 0; i < 6; i++) {
                                newList.add(gridAndPopBeanList.get(i));
                            }
                            GridAndPopBean gridAndPopBean = new GridAndPopBean();
                            gridAndPopBean.setShortName("更多");
                            gridAndPopBean.setCode("gengduo");
                            gridAndPopBean.setType(bean.getType());
                            newList.add(gridAndPopBean);
                        } else if (gridAndPopBeanList != null && gridAndPopBeanList.size() < 8) {
                            for (int index = 0; index < gridAndPopBeanList.size(); index++) {
                                gridAndPopBeanList.get(index).setFlag("0");
                            }
                            for (int i = 0; i < gridAndPopBeanList.size(); i++) {
                                newList.add(gridAndPopBeanList.get(i));
                            }
                        }
                        // A new adapter for every redraw. setAdapter does not remove the click
                        // listener that getAppHome put on gridFactory.
                        GridPopAdapter adapter = new GridPopAdapter(getContext(), newList, "project_factories", "药厂种类");
                        gridFactory.setNumColumns(4);
                        gridFactory.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                } else {
                    //记录当前类型选中的药厂id
                    int matchId = bean.getId();
                    int bean_index = bean.getIndex();
                    String key = ("" + this.bean.getType() + "_").trim() + "home_product_id";
                    // Saved before getAppHomeProduct runs, because that method reads this key and
                    // skips the request when it is empty.
                    CacheDoubleUtils.getInstance().put(key, "" + matchId);
                    getAppHomeProduct(bean.getType());
                    try {
                        String gridAndPopBeanListStr = CacheDoubleUtils.getInstance().getString(bean.getType());
                        List<GridAndPopBean> gridAndPopBeanList = JSON.parseArray(gridAndPopBeanListStr, GridAndPopBean.class);
                        LogUtils.e("EventBus gridAndPopBeanListStr ==" + gridAndPopBeanListStr);
                        List<GridAndPopBean> newList = new ArrayList<>();
                        // 全部 still comes first but unselected, since a factory is chosen.
                        GridAndPopBean gridAndPopBeanQuanbu = new GridAndPopBean();
                        gridAndPopBeanQuanbu.setShortName("全部");
                        gridAndPopBeanQuanbu.setCode("quanbu");
                        gridAndPopBeanQuanbu.setFlag("0");
                        gridAndPopBeanQuanbu.setType(bean.getType());
                        newList.add(gridAndPopBeanQuanbu);
                        // Same eight-cell layout as the 全部 branch, but a cell among the first six
                        // is flagged when its id string equals the chosen id.
                        if (gridAndPopBeanList != null && gridAndPopBeanList.size() >= 8) {
                            for (int index = 0; index < gridAndPopBeanList.size(); index++) {
                                gridAndPopBeanList.get(index).setFlag("0");
                            }
                            for (int i = 0; i < 6; i++) {
                                GridAndPopBean objGridAndPopBean = gridAndPopBeanList.get(i);
                                boolean matchFlag = ("" + matchId).equals("" + objGridAndPopBean.getId());
                                if (matchFlag) {
                                    objGridAndPopBean.setFlag("1");
                                }
                                newList.add(objGridAndPopBean);
                            }
                            //判断选中项是否在更多里
                            if (bean_index >= 6) {
                                //用选中项替换更多入口
                                GridAndPopBean gridAndPopBean = new GridAndPopBean();
                                // The copy keeps the choice's name, code, type and index but not
                                // its id. Its index of 6 or more makes a click on it open the
                                // popup. Example: 10 items with the choice at index 8 give 全部,
                                // items 0 to 5 unselected, then the chosen factory as the last
                                // cell.
                                gridAndPopBean.setShortName(bean.getShortName());
                                gridAndPopBean.setCode(bean.getCode());
                                gridAndPopBean.setFlag("1");
                                gridAndPopBean.setType(bean.getType());
                                gridAndPopBean.setIndex(bean.getIndex());
                                newList.add(gridAndPopBean);
                            } else {
                                // The choice is already among the visible six, so the last cell
                                // stays 更多.
                                GridAndPopBean gridAndPopBean = new GridAndPopBean();
                                gridAndPopBean.setShortName("更多");
                                gridAndPopBean.setCode("gengduo");
                                gridAndPopBean.setType(bean.getType());
                                newList.add(gridAndPopBean);
                            }
                        } else if (gridAndPopBeanList != null && gridAndPopBeanList.size() < 8) {
                            // Fewer than eight items all fit, so no 更多 cell is needed and the
                            // index test is skipped.
                            for (int index = 0; index < gridAndPopBeanList.size(); index++) {
                                gridAndPopBeanList.get(index).setFlag("0");
                            }
                            for (int i = 0; i < gridAndPopBeanList.size(); i++) {
                                GridAndPopBean objGridAndPopBean = gridAndPopBeanList.get(i);
                                boolean matchFlag = ("" + matchId).equals("" + objGridAndPopBean.getId());
                                if (matchFlag) {
                                    objGridAndPopBean.setFlag("1");
                                }
                                newList.add(objGridAndPopBean);
                            }
                        }
                        GridPopAdapter adapter = new GridPopAdapter(getContext(), newList, "project_factories", "药厂种类");
                        gridFactory.setNumColumns(4);
                        gridFactory.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                }
                //保存自定义弹窗选中项
                CacheDoubleUtils.getInstance().put("pop_" + bean.getType(), JSON.toJSONString(bean));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and cancels every pending request tagged with this fragment by the three
        // loaders.
        EventBus.getDefault().unregister(HomeFooterViewPagerFragment.this);
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Loads the home configuration, sending the stored token as the Authorization header. From a
     * SUCCESS payload it takes each row of type "project_factories", caches that row's group
     * array, and for each group builds a filter grid and caches the server's item list under the
     * group's type. It then restores this tab's saved selection by posting it, or posts 全部. ERROR
     * and any other code show the server message centered.
     */
    private void getAppHome() {
        final String token = ProfileManager.getInstance().getKeyToken(getContext());
        // Tagged with the fragment so onDestroy can cancel it.
        OkGo.<LzyResponse>get(Urls.URL_JYB_HOME).tag(HomeFooterViewPagerFragment.this)//
                .headers("Authorization", token)//
                .execute(new JsonCallback<LzyResponse>() {
 @Override
 public void onSuccess(Response<LzyResponse> response) {
 if (response != null && response.body() != null && response.body().meta != null) {
     JSONObject objMeta = response.body().meta;
     String metaMsg = objMeta.getString("msg");
     String metaCode = objMeta.getString("code");
     switch (metaCode) {
         case "SUCCESS":
             if (response.body().data != null) {
                 try {
                     // data is serialized and parsed again so its rows field can be read whatever
                     // object type the response model holds.
                     JSONObject objData = JSON.parseObject(JSONObject.toJSONString(response.body().data));
                     String rows = objData.getString("rows");
                     JSONArray jsonArray = JSON.parseArray(rows);
                     GridAndPopBean initGridAndPopBean = null;
                     for (int i = 0; i < jsonArray.size(); i++) {
                         //当前数据结构是首页最后更新的药厂和名字
                         String projectFactories = "project_factories";
                         String type = jsonArray.getJSONObject(i).getString("type");
                         // Rows of any other type are skipped.
                         if (projectFactories.equals(type)) {
                             //第一次+修改先和之前存的列表匹配再展示出来
                             try {
                                 JSONArray data = jsonArray.getJSONObject(i).getJSONArray("data");
                                 // Stored as received, before any local selection is merged.
                                 // onCreateView parses this as a TabFragmentListBean list the next
                                 // time the view is built.
                                 CacheDoubleUtils.getInstance().put("project_factories_data_array", JSON.toJSONString(data));
                                 // Each element is one group carrying its own type, title and data
                                 // array of factories.
                                 Iterator<Object> iterator = data.iterator();
                                 while (iterator.hasNext()) {
                                     Object object = iterator.next();
                                     // The element is serialized and parsed again for each field
                                     // read, which turns it into a JSONObject whatever its element
                                     // type.
                                     JSONArray arrayData = JSON.parseObject(JSON.toJSONString(object)).getJSONArray("data");
                                     String title = JSON.parseObject(JSON.toJSONString(object)).getString("title");
                                     String grid_type = JSON.parseObject(JSON.toJSONString(object)).getString("type");
                                     LogUtils.e("grid_type===" + grid_type);
                                     List<GridAndPopBean> listQuanbu = new ArrayList<>();
                                     for (int index = 0; index < arrayData.size(); index++) {
                                         Object factory = arrayData.get(index);
                                         factory = JSON.parseObject(JSON.toJSONString(factory));
                                         String objectJson = JSON.toJSONString(factory);
                                         // Going through JSON text lets fastjson map the factory's
                                         // fields onto GridAndPopBean.
                                         GridAndPopBean gridAndPopBean = JSONObject.parseObject(objectJson, GridAndPopBean.class);
                                         gridAndPopBean.setType(grid_type);
                                         gridAndPopBean.setTitle(title);
                                         listQuanbu.add(gridAndPopBean);
                                         LogUtils.e("object1==" + factory);
                                     }
                                     // Positions are stamped once the list is complete: 0 for the
                                     // first factory, 1 for the next, and so on.
                                     for (int index = 0; index < listQuanbu.size(); index++) {
                                         listQuanbu.get(index).setIndex(index);
                                     }
                                     // Snapshot of the server list, taken before the list may be
                                     // replaced below; it is what gets cached under the group's
                                     // type at the end.
                                     String cacheGridAndPopBeanListJson = JSON.toJSONString(listQuanbu);
                                     //用于存储，自定义弹窗的选中数据
                                     String gridAndPopBeanListJson = CacheDoubleUtils.getInstance().getString(grid_type);
                                     List<GridAndPopBean> gridAndPopBeanList = JSON.parseArray(gridAndPopBeanListJson, GridAndPopBean.class);
                                     List<GridAndPopBean> newListQuanbu = new ArrayList<>();
                                     // When such a list exists it replaces the server list for
                                     // display, reindexed, so its flags decide which cell shows as
                                     // selected. The server snapshot is still what gets cached.
                                     if (gridAndPopBeanList != null && gridAndPopBeanList.size() > 0) {
                                         for (int index = 0; index < gridAndPopBeanList.size(); index++) {
                                             gridAndPopBeanList.get(index).setIndex(index);
                                         }
                                         listQuanbu.clear();
                                         listQuanbu.addAll(gridAndPopBeanList);
                                     }
                                     GridAndPopBean gridAndPopBeanQuanbu = new GridAndPopBean();
                                     gridAndPopBeanQuanbu.setShortName("全部");
                                     gridAndPopBeanQuanbu.setCode("quanbu");
                                     newListQuanbu.add(gridAndPopBeanQuanbu);

                                     // Same eight-cell rule as onEvent: 全部, items 0 to 5, then one
                                     // last cell.
                                     if (listQuanbu != null && listQuanbu.size() >= 8) {
                                         for (int the_index = 0; the_index < 6; the_index++) {
                                             newListQuanbu.add(listQuanbu.get(the_index));
                                         }
                                         GridAndPopBean gridAndPopBean = new GridAndPopBean();
                                         gridAndPopBean.setShortName("更多");
                                         gridAndPopBean.setCode("gengduo");
                                         // The last cell takes the name, code, flag, id and index
                                         // of any flagged item at index 6 or beyond; if several
                                         // match, the last one wins. Otherwise it stays 更多.
                                         for (GridAndPopBean bean : listQuanbu) {
                                             //选中项在更多里时，用它替换更多入口
                                             if ("1".equals(bean.getFlag()) && bean.getIndex() >= 6) {
                                                 gridAndPopBean.setShortName(bean.getShortName());
                                                 gridAndPopBean.setCode(bean.getCode());
                                                 gridAndPopBean.setFlag(bean.getFlag());
                                                 gridAndPopBean.setId(bean.getId());
                                                 gridAndPopBean.setIndex(bean.getIndex());
                                             }
                                         }
                                         newListQuanbu.add(gridAndPopBean);
                                     } else if (listQuanbu != null && listQuanbu.size() < 8) {
                                         for (int the_index = 0; the_index < listQuanbu.size(); the_index++) {
                                             newListQuanbu.add(listQuanbu.get(the_index));
                                         }
                                     }
                                     // listQuanbu is reused as the adapter's list and now holds
                                     // exactly the display cells.
                                     listQuanbu.clear();
                                     listQuanbu.addAll(newListQuanbu);
                                     // Each group sets gridFactory's adapter in turn. The
                                     // selection posted after the loop carries this tab's type, so
                                     // onEvent redraws the grid from this tab's cached list.
                                     GridPopAdapter adapter = new GridPopAdapter(getContext(), listQuanbu, "project_factories", "药厂种类");
                                     gridFactory.setNumColumns(4);
                                     gridFactory.setAdapter(adapter);
                                     // Set once per group; each call replaces the previous
                                     // listener, and every version checks the tab type itself.
                                     gridFactory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                         @Override
                                         public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                             //没网时不响应点击
                                             if (InternetConnDetector.getInstance(getContext()).isConnectingToInternet() == 0) {
                                                 ToastUtils.showLong("当前没有网络连接");
                                                 return;
                                             }
                                             // Cells come from whichever adapter gridFactory holds
                                             // at click time. Only cells whose type equals this
                                             // tab's are handled; others are ignored.
                                             GridAndPopBean bean = (GridAndPopBean) parent.getItemAtPosition(position);
                                             if (bean != null && ("" + bean.getType()).equals(HomeFooterViewPagerFragment.this.bean.getType())) {
                                                 String shortName = bean.getShortName();
                                                 // Stays 0 if reading the index throws.
                                                 int index = 0;
                                                 try {
                                                     index = bean.getIndex();
                                                 } catch (Exception e) {
                                                 }
                                                 // 更多, or a selected hidden item shown in its place
                                                 // (index 6 or more), opens this tab's full-list
                                                 // popup sliding in from the top instead of
                                                 // selecting.
                                                 if ("更多".equals(shortName) || index >= 6) {
                                                     //提示框
                                                     try {
                                                         XPopup.Builder notificationMsgPopupBuilder = new XPopup.Builder(getContext())
                                                                 .popupAnimation(PopupAnimation.TranslateFromTop);
                                                         NotificationMsgPopup notificationMsgPopup = new NotificationMsgPopup(getContext(), HomeFooterViewPagerFragment.this.bean.getType());
                                                         notificationMsgPopupBuilder.asCustom(notificationMsgPopup).show();
                                                     } catch (Exception e) {
                                                     }
                                                 } else {
                                                     // 全部 and factory cells are posted the same way,
                                                     // flagged "1"; onEvent tells them apart by short
                                                     // name.
                                                     if ("全部".equals(shortName)) {
                                                         bean.setFlag("1");
                                                         EventBus.getDefault().post(bean);
                                                     } else {
                                                         bean.setFlag("1");
                                                         EventBus.getDefault().post(bean);
                                                     }
                                                 }
                                             }
                                         }
                                     });
                                     // Overwrites the type's cache with the server snapshot taken
                                     // before merging, so flags from the earlier cached list are
                                     // not kept in it.
                                     CacheDoubleUtils.getInstance().put(grid_type, cacheGridAndPopBeanListJson);
                                 }
                             } catch (Exception e) {
                                 // A failing group stops the remaining groups of this row, but
                                 // later rows and the restore step below still run.
                                 LogUtils.e("e.getMessage()" + e.getMessage());
                             }
                         }
                     }
                     //恢复当前类型已选中的药厂
                     String idS = (HomeFooterViewPagerFragment.this.bean.getType() + "_").trim() + "home_product_id";
                     // idS first holds the cache key and then the id saved under it.
                     idS = CacheDoubleUtils.getInstance().getString(idS);
                     // Reads the list just cached for this tab's type. A row of another type
                     // leaves no list, so listQuanbu is null.
                     List<GridAndPopBean> listQuanbu = JSON.parseArray(CacheDoubleUtils.getInstance().getString(HomeFooterViewPagerFragment.this.bean.getType()), GridAndPopBean.class);
                     // Here bean is the cached item, not the tab field. No list is cached when the
                     // server sent none for this type.
                     boolean restored = false;
                     if (listQuanbu != null) {
                         for (GridAndPopBean bean : listQuanbu) {
                             boolean matchId = idS != null && idS.equals("" + bean.getId());
                             if (matchId && idS != null && idS.trim().length() > 0) {
                                 LogUtils.e("gridAndPopBean" + JSON.toJSONString(bean));
                                 // The type is set on the posted item so onEvent's type check
                                 // passes.
                                 bean.setFlag("1");
                                 bean.setType(HomeFooterViewPagerFragment.this.bean.getType());
                                 EventBus.getDefault().post(bean);
                                 restored = true;
                             }
                         }
                     }
                     // With no saved id, or one no longer listed, a synthetic 全部 selection is
                     // posted, which clears the key and loads the unfiltered products.
                     if (!restored) {
                         initGridAndPopBean = new GridAndPopBean();
                         initGridAndPopBean.setFlag("1");
                         initGridAndPopBean.setShortName("全部");
                         initGridAndPopBean.setCode("quanbu");
                         initGridAndPopBean.setType(HomeFooterViewPagerFragment.this.bean.getType());
                         EventBus.getDefault().post(initGridAndPopBean);
                         LogUtils.e("JSON.toJSONString(initGridAndPopBean)==" + JSON.toJSONString(initGridAndPopBean));
                     }
                 } catch (Exception e) {
                     LogUtils.e("e.getMessage()==" + e.getMessage());
                 }
             }
             break;
         // ERROR and any unknown code both show the server message as a long centered toast.
         case "ERROR":
             ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
             ToastUtils.showLong(metaMsg);
             break;
         default:
             ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
             ToastUtils.showLong(metaMsg);
             break;
     }
 }
}

 @Override
 public void onError(Response<LzyResponse> response) {
 super.onError(response);
 // Failures reported by OkGo end here with a short toast. No selection is posted, so the grids
 // keep whatever onCreateView replayed.
 ToastUtils.showShort("网络异常");
 }
 @Override
 public void onFinish() {
 super.onFinish();
 }
 });
    }

    /**
     * Loads products for the factory id saved under the type's key, appending the id, "&type=" and
     * the type to the products URL; id 42 and type "3" add "42&type=3". The result applies only
     * while type equals this tab's: a non-empty list replaces productList in place and shows
     * gridDrug, and an empty one hides it. Failures are not shown.
     */
    private void getAppHomeProduct(final String type) {
        String token = ProfileManager.getInstance().getKeyToken(getContext());
        String key = (type + "_").trim() + "home_product_id";
        String idS = CacheDoubleUtils.getInstance().getString(key);
        LogUtils.e("type ==" + type);
        //没有选中的药厂id时不请求
        if (idS != null && idS.length() > 0 && type != null && type.length() > 0) {
            String url = Urls.URL_JYB_HOME_PRODUCTS + idS + "&type=" + type;
            LogUtils.e("url====" + url);
            OkGo.<LzyResponse>get(url).tag(HomeFooterViewPagerFragment.this)//
                    .headers("Authorization", token)//
                    .execute(new JsonCallback<LzyResponse>() {
                        @Override
                        public void onSuccess(Response<LzyResponse> response) {
                            if (response != null && response.body() != null && response.body().meta != null) {
                                JSONObject objMeta = response.body().meta;
                                String metaMsg = objMeta.getString("msg");
                                String metaCode = objMeta.getString("code");
                                switch (metaCode) {
                                    case "SUCCESS":
                                        if (response.body().data != null) {
                                            try {
                                                JSONObject objData = JSON.parseObject(JSONObject.toJSONString(response.body().data));
                                                // Products sit under the data field of the payload,
                                                // not under rows as in getAppHome.
                                                String rows = objData.getString("data");
                                                List<HomeProductBean> homeProductBeanList = JSON.parseArray(rows, HomeProductBean.class);
                                                // A response for a different type is ignored.
                                                if (type.equals(HomeFooterViewPagerFragment.this.bean.getType())) {
                                                    if (homeProductBeanList != null && homeProductBeanList.size() > 0) {
                                                        //首页产品
                                                        productList.clear();
                                                        productList.addAll(homeProductBeanList);
                                                        // onCreateView normally sets the adapter, so this
                                                        // usually only notifies; the fallback uses the
                                                        // two-argument constructor.
                                                        if (homeProductAdapter == null) {
                                                            homeProductAdapter = new DefaultListInsuranceAdapter(getContext(), productList);
                                                            gridDrug.setAdapter(homeProductAdapter);
                                                        } else {
                                                            homeProductAdapter.notifyDataSetChanged();
                                                        }
                                                        gridDrug.setVisibility(View.VISIBLE);
                                                    } else {
                                                        // An empty result hides the grid but leaves the
                                                        // previous items in productList.
                                                        gridDrug.setVisibility(View.GONE);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        break;
                                    // ERROR and unknown codes show the message as a long centered
                                    // toast.
                                    case "ERROR":
                                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                        ToastUtils.showLong("" + metaMsg);
                                        break;
                                    default:
                                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                        ToastUtils.showLong(metaMsg);
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onError(Response<LzyResponse> response) {
                            // Failures are not reported to the user; the product grid keeps its
                            // previous content.
                            super.onError(response);
                        }
                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    /**
     * Loads the unfiltered products for a type, with no factory id in the URL; onEvent calls it
     * for a 全部 selection right after clearing the saved id. Results apply as in getAppHomeProduct:
     * only for this tab's type, filling productList in place, or hiding gridDrug when the list is
     * empty.
     */
    private void getAppHomeFirstProduct(final String type) {
        String token = ProfileManager.getInstance().getKeyToken(getContext());
        // The base URL is followed directly by "&type=" and the type, for example "&type=3".
        // Unlike getAppHomeProduct, nothing is checked before sending.
        String url = Urls.URL_JYB_HOME_PRODUCTS + "&type=" + type;
        OkGo.<LzyResponse>get(url).tag(HomeFooterViewPagerFragment.this)//
                .headers("Authorization", token)//
                .execute(new JsonCallback<LzyResponse>() {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response != null && response.body() != null && response.body().meta != null) {
                            JSONObject objMeta = response.body().meta;
                            String metaMsg = objMeta.getString("msg");
                            String metaCode = objMeta.getString("code");
                            switch (metaCode) {
                                case "SUCCESS":
                                    if (response.body().data != null) {
                                        try {
                                            JSONObject objData = JSON.parseObject(JSONObject.toJSONString(response.body().data));
                                            String rows = objData.getString("data");
                                            List<HomeProductBean> homeProductBeanList = JSON.parseArray(rows, HomeProductBean.class);
                                            LogUtils.e("JSON.toJSONString(homeProductBeanList) ==" + JSON.toJSONString(homeProductBeanList));
                                            if (type.equals(HomeFooterViewPagerFragment.this.bean.getType())) {
                                                if (homeProductBeanList != null && homeProductBeanList.size() > 0) {
                                                    //首页产品
                                                    productList.clear();
                                                    productList.addAll(homeProductBeanList);
                                                    if (homeProductAdapter == null) {
                                                        homeProductAdapter = new DefaultListInsuranceAdapter(getContext(), productList);
                                                        gridDrug.setAdapter(homeProductAdapter);
                                                    } else {
                                                        homeProductAdapter.notifyDataSetChanged();
                                                    }
                                                    gridDrug.setVisibility(View.VISIBLE);
                                                } else {
                                                    gridDrug.setVisibility(View.GONE);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    break;
                                // ERROR uses a short toast here, while unknown codes use a long
                                // one.
                                case "ERROR":
                                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                    ToastUtils.showShort(metaMsg);
                                    break;
                                default:
                                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
                                    ToastUtils.showLong(metaMsg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse> response) {
                        // Failures stay silent and the product grid keeps its previous content.
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
