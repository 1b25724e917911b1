/*
 * Builds the home tab: it wires the views, reads the stored user, and loads the home data from the
 * server once, and only when a stored user exists. `getHomeInfo` sends the request, and
 * `parseHomeJson` fills the banner list, the three counters, the member list and the task list.
 * `showData` then pushes those into the pager, the text views and the two adapters. `init`,
 * `initUserList` and `initTaskList` must run before any response arrives, because `showData`
 * writes into the views and adapters they create. A touch listener on the scroll view broadcasts
 * intents that hide or show the main menu, depending on drag direction and `Constants.isToolHide`.
 */
package com.braleren.huzhishu.fra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.activity.CreatorInfoActivity;
import com.braleren.huzhishu.activity.StatementActivity;
import com.braleren.huzhishu.activity.TaskDetailsActivity;
import com.braleren.huzhishu.adapter.HomeTaskAdapter;
import com.braleren.huzhishu.adapter.HomeUserAdapter;
import com.braleren.huzhishu.bean.Banner;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.NetworkUtils;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * `initBanner`, `initViewPager`, `showDialog` and `dismissDialog` are not defined here, so they
 * are inherited from `BannerViewPageFragment`.
 */
public class Home1Fra extends BannerViewPageFragment implements
        View.OnClickListener {

    /**
     * These three counter strings are null until `parseHomeJson` succeeds; `showData` copies them
     * into the three text views.
     */
    private String mytaskStr;
    private String alltaskStr;
    private String myprofitStr;
    /**
     * `viewSlop` is the platform touch slop in pixels; `lastY` is the y of the previous touch
     * event, not of the down event.
     */
    private float viewSlop,lastY;
    private boolean isUpSlide;

    /**
     * Each successful response replaces these lists. The item click listeners index into them by
     * position, so they must match what the adapters show.
     */
    private ArrayList<User> otherUserList;
    private ArrayList<Task> taskList;
    private ArrayList<Banner> adList;

    private RelativeLayout rl_user;
    private TextView tv_alltask, tv_mytask, tv_myprofit;
    private ScrollView scrollview;
    private ListView listview_user, listview_task;
    private LinearLayout ll_statement;
    private ImageView iv_user_flag;// 创客泉的三角箭头

    private HomeUserAdapter adapter_user;
    private HomeTaskAdapter adapter_task;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.index_1, null);
        init(v);
        initBanner(v);
        initUserList(v);
        initTaskList(v);
        showTop(v);

        // The request needs `user.getId()`, so with no stored user the page keeps its layout
        // defaults and nothing is fetched; `onResume` does not retry.
        if (user != null)
            getHomeInfo();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View v) {
        user = DBHelper.getUser(getActivity());

        scrollview = (ScrollView) v.findViewById(R.id.scrollview);
        tv_alltask = (TextView) v.findViewById(R.id.tv_alltask);
        tv_mytask = (TextView) v.findViewById(R.id.tv_mytask);
        tv_myprofit = (TextView) v.findViewById(R.id.tv_myprofit);
        ll_statement = (LinearLayout) v.findViewById(R.id.ll_statement);
        ll_statement.setOnClickListener(this);

        viewSlop=ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        // Classifies each move as up or down and asks the main screen to hide or show its menu.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction() ) {

                    case MotionEvent.ACTION_DOWN:
                        lastY=event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A negative delta means the finger moved up. For example, lastY=500 and
                        // y=480 give -20; with a slop of 16, |-20|>16, so this counts as an upward
                        // slide.
                        float temp=event.getY()-lastY;
                        if(Math.abs(temp)>viewSlop)
                        {
                            //true表示是上滑动，否者是下滑动
                            isUpSlide=temp<0;

                            // This code only reads `isToolHide` and never sets it, so each
                            // qualifying move sends another broadcast until something else changes
                            // the flag.
                            boolean isHide= Constants.isToolHide;
                            if(isUpSlide){
                                if(!isHide){
                                    // 隐藏
                                    Intent intent = new Intent(Constants.MAIN_MENU_GONE);
                                    getActivity().sendBroadcast(intent);
                                    LogOut.debug("隐藏");
                                }
                            }else{
                                if(isHide){
                                    // 显示
                                    LogOut.debug("显示");
                                    Intent intent = new Intent(Constants.MAIN_MENU_SHOW);
                                    getActivity().sendBroadcast(intent);
                                }
                            }

                        }

                        // `lastY` is updated on every move, so the slop is compared against the
                        // distance since the previous event, not since the touch began; a slow
                        // drag whose per-event steps stay within the slop never triggers.
                        lastY=event.getY();
                        break;
                }
                // Returning false leaves the event unconsumed, so the `ScrollView` still scrolls
                // normally.
                return false;
            }
        });
    }

    private void showTop(View v) {
        // Making `tv_top` focusable in touch mode and requesting focus puts the initial focus at
        // the top of the layout.
        TextView tv_top = (TextView)v.findViewById(R.id.tv_top);
        tv_top.setFocusable(true);
        tv_top.setFocusableInTouchMode(true);
        tv_top.requestFocus();
    }

    private void initUserList(View v) {
        rl_user = (RelativeLayout)v.findViewById(R.id.rl_user);
        iv_user_flag = (ImageView)v.findViewById(R.id.iv_user_flag);
        listview_user = (ListView) v.findViewById(R.id.listview_user);
        adapter_user = new HomeUserAdapter(getActivity());
        listview_user.setAdapter(adapter_user);

        listview_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        CreatorInfoActivity.class);
                // The whole `User` and its id are passed as separate extras. `otherUserList` is
                // non-null here only because the adapter rows come from it.
                intent.putExtra("otherUser", otherUserList.get(position));
                intent.putExtra("uid", otherUserList.get(position).getId());
                startActivity(intent);
            }
        });

        // Tapping the header row collapses or expands the member list through `updateUserView`.
        rl_user.setOnClickListener(this);
    }

    private void initTaskList(View v) {
        listview_task = (ListView) v.findViewById(R.id.listview_task);
        adapter_task = new HomeTaskAdapter(getActivity());
        listview_task.setAdapter(adapter_task);

        listview_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        TaskDetailsActivity.class);
                intent.putExtra("task", taskList.get(position));
                startActivity(intent);
            }
        });
    }

    private void showData() {
        tv_alltask.setText(alltaskStr);
        tv_mytask.setText(mytaskStr);
        tv_myprofit.setText(myprofitStr);

        // Each null check skips a section whose key gave no list, leaving that section's earlier
        // content in place.
        if (adList != null)
            initViewPager(adList);

        if (otherUserList != null) {
            adapter_user.setData(otherUserList);
            // The list height is recomputed right after `setData`, so the sizing sees the new
            // rows.
            UIUtils.setListViewHeightBasedOnChildren(listview_user);
        }
        if (taskList != null) {
            adapter_task.setData(taskList);
            UIUtils.setListViewHeightBasedOnChildren(listview_task);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_statement:
                // 平台声明
                Intent intent = new Intent(getActivity(),
                        StatementActivity.class);
                intent.putExtra("id", 6);
                startActivity(intent);
                break;
            case R.id.rl_user:
                updateUserView();
                break;
            default:
                break;
        }
    }

    private void updateUserView() {
        // `isShown` is true only when this view and all its ancestors are visible; the arrow icon
        // is switched together with the list so the two stay in step.
        if (listview_user.isShown()) {
            listview_user.setVisibility(View.GONE);
            iv_user_flag.setBackgroundResource(R.drawable.icon_arrow_down);
        } else {
            listview_user.setVisibility(View.VISIBLE);
            iv_user_flag.setBackgroundResource(R.drawable.icon_arrow_up);
        }
    }

    /** 获取首页数据 */
    private void getHomeInfo() {
        // 判断网络是否连接
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            // The `isAdded` check keeps `getString` from running while the fragment is detached.
            if (isAdded()) {
                Toast.makeText(getActivity(),
                        getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "index");
        map.put("a", "index");
        // The server identifies the user by the `uid` parameter.
        map.put("uid", user.getId());
        AjaxParams param = new AjaxParams(map);

        // The loading dialog is dismissed in both `onFailure` and `onSuccess`, so every path that
        // sends a request also closes it.
        showDialog();
        FinalHttp fh = new FinalHttp();
        fh.get("http://www.app-server.example/api.php", param, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogOut.debug("错误码：" + errorNo);
                dismissDialog();
                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.network_failure),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                dismissDialog();
                LogOut.i("========", "onSuccess：" + t.toString());
                // A response that arrives after the fragment is detached is dropped after the
                // dialog is closed, because the code that follows needs a live activity.
                if (!isAdded())
                    return;
                JSONObject obj;
                try {
                    if (StringUtils.isNotEmpty(t.toString())) {
                        obj = new JSONObject(t.toString());

                        int status = obj.getInt("status");
                        obj.getString("msg");
                        String data = obj.getString("data");
                        // Only a success status with a non-empty `data` string reaches the parser;
                        // other statuses show a toast, and an empty response body does nothing.
                        if (status == Constants.STATUS_SUCCESS) {
                            if (StringUtils.isNotEmpty(data))
                                parseHomeJson(new JSONObject(data));
                        } else if (status == 1) {
                            Toast.makeText(getActivity(),
                                    "用户不存在", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.servers_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIUtils.showToast(getActivity(),
                            "网络错误,请稍后重试");
                }
            }
        });
    }

    /**
     * Expects the keys `ads`, `tasktotal`, `my.bidcount`, `my.yingliMoney`, `members` and `task`.
     * A missing key throws before `showData`, so fields assigned before the failure keep their new
     * values but are not shown.
     */
    private void parseHomeJson(JSONObject obj) {
        Gson gson = new Gson();
        try {
            String adStr = obj.getString("ads");
            adList = gson.fromJson(adStr,
                    new TypeToken<ArrayList<Banner>>() {
                    }.getType());

            alltaskStr = obj.getString("tasktotal");
            mytaskStr = obj.getJSONObject("my").getString("bidcount");
            myprofitStr = obj.getJSONObject("my").getString("yingliMoney");

            otherUserList = gson.fromJson(obj.getString("members"),
                    new TypeToken<ArrayList<User>>() {
                    }.getType());

            taskList = gson.fromJson(
                    obj.getString("task"),
                    new TypeToken<ArrayList<Task>>() {
                    }.getType());

            // Rendering runs only after every field parsed, so one `showData` call shows a
            // consistent set of data.
            showData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
