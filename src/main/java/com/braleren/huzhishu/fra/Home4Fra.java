/*
 * Shows the signed-in user's profile tab and opens the account-related activities from its rows.
 * On creation it renders the user stored in the database. On each `onResume` with a stored user,
 * it posts a user-info request, saves the returned user back to the database and renders again.
 * The `user` field is shared by rendering, the refresh and the personal-info row, so after a
 * refresh that row passes the latest copy.
 */
package com.braleren.huzhishu.fra;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseFragment;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.activity.BalanceActivity;
import com.braleren.huzhishu.activity.IncomeAndExpendActivity;
import com.braleren.huzhishu.activity.MyCollectActivity;
import com.braleren.huzhishu.activity.MyHistoryActivity;
import com.braleren.huzhishu.activity.MyOrderActivity;
import com.braleren.huzhishu.activity.PersonalInfoActivity;
import com.braleren.huzhishu.activity.SettingActivity;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.ui.RoundImageView;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.NetworkUtils;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click handler serves the seven item rows that `initView` registers.
 */
public class Home4Fra extends BaseFragment implements View.OnClickListener {

    /**
     * Starts as the stored user and is replaced after each successful refresh.
     */
    private User user;
    private RoundImageView header;
    private TextView tv_name, tv_balance, tv_sign, tv_balance2;
    private ImageView iv_level;
    /**
     * One default header bitmap serves as both the loading image and the failure image for the
     * avatar.
     */
    private BitmapDrawable defDrawable;
    private FinalBitmap finalBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.index_4, null);
        init();
        initView(v);
        // Rendering the stored copy first means the page has content before the network request in
        // `onResume` returns.
        showData();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // `onResume` also runs after the first creation, so the fragment refreshes every time it
        // becomes active, not just once; without a stored user it never refreshes.
        if (user != null)
            getUserInfo();
    }

    private void init() {
        user = DBHelper.getUser(getActivity());
        finalBitmap = FinalBitmap.create(getActivity());
        // The cast requires `def_header` to decode to a `BitmapDrawable`; any other drawable type
        // would throw a `ClassCastException` here.
        defDrawable = (BitmapDrawable) getResources().getDrawable(
                R.drawable.def_header);
    }

    private void initView(View v) {
        header = (RoundImageView) v.findViewById(R.id.header);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        iv_level = (ImageView) v.findViewById(R.id.iv_level);
        tv_balance = (TextView) v.findViewById(R.id.tv_balance);

        tv_balance2 = (TextView) v.findViewById(R.id.tv_balance_2);
        tv_sign = (TextView) v.findViewById(R.id.tv_sign);

        v.findViewById(R.id.item_my).setOnClickListener(this);
        v.findViewById(R.id.item_order).setOnClickListener(this);
        v.findViewById(R.id.item_licheng).setOnClickListener(this);
        v.findViewById(R.id.item_mingxi).setOnClickListener(this);
        v.findViewById(R.id.item_balance).setOnClickListener(this);
        v.findViewById(R.id.item_setting).setOnClickListener(this);
        v.findViewById(R.id.item_shouchang).setOnClickListener(this);
    }

    private void showData() {
        // With no user, the views keep whatever the layout defines.
        if (user != null) {
            tv_name.setText(user.getNickname());
            tv_balance.setText(user.getBalance());
            // The same balance is shown twice: once bare and once prefixed with the yuan sign.
            tv_balance2.setText("￥" + user.getBalance());
            // The level badge is chosen by `Constants.getLevelIcon` from the value of
            // `getBaozhengjin`.
            iv_level.setBackgroundResource(Constants.getLevelIcon(user
                    .getBaozhengjin()));
            String sign = user.getSignature();
            // An empty signature shows a prompt hint instead of text.
            if (StringUtils.isEmpty(sign))
                tv_sign.setHint("请设置签名");
            else
                tv_sign.setText(sign);

            // `FinalBitmap` loads `getHeadimg` into the round header view and shows the default
            // bitmap while loading or if loading fails.
            finalBitmap.display(header, user.getHeadimg(),
                    defDrawable.getBitmap(), defDrawable.getBitmap());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.item_order:
                // 我的订单
                intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.item_my:
                // 个人信息
                intent = new Intent(getActivity(), PersonalInfoActivity.class);
                // Only the personal-info screen receives the user object; the other rows start
                // their activities without extras.
                intent.putExtra("user", user);
                startActivity(intent);
                break;
            case R.id.item_shouchang:
                // 我的收藏
                intent = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(intent);
                break;
            case R.id.item_licheng:
                // 任务历程
                intent = new Intent(getActivity(), MyHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.item_mingxi:
                // 收支明细
                intent = new Intent(getActivity(), IncomeAndExpendActivity.class);
                startActivity(intent);
                break;
            case R.id.item_balance:
                // 我的余额
                intent = new Intent(getActivity(), BalanceActivity.class);
                startActivity(intent);
                break;
            case R.id.item_setting:
                // 设置
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /** 获取用户信息 */
    private void getUserInfo() {
        // 判断网络是否连接
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            if (isAdded()) {
                Toast.makeText(getActivity(),
                        getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "index");
        map.put("a", "getuserinfo");
        // Unlike the home request, this call is a POST and names the id parameter `userId`.
        map.put("userId", user.getId());
        AjaxParams param = new AjaxParams(map);

        FinalHttp fh = new FinalHttp();
        fh.post("http://www.app-server.example/api.php", param, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogOut.debug("错误码：" + errorNo);
                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.network_failure),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                LogOut.i("========", "onSuccess：" + t.toString());
                // A response that arrives after the fragment is detached is ignored, because
                // `DBHelper` and the views need a live activity.
                if (!isAdded())
                    return;
                JSONObject obj;
                try {
                    if (StringUtils.isNotEmpty(t.toString())) {
                        obj = new JSONObject(t.toString());

                        int status = obj.getInt("status");
                        obj.getString("msg");
                        String data = obj.getString("data");
                        if (status == Constants.STATUS_SUCCESS) {
                            if (StringUtils.isNotEmpty(data)){
                                Gson gson = new Gson();
                                // The server's user replaces the field and the database copy
                                // before re-rendering, so the next creation of this tab starts
                                // from the refreshed data.
                                user = gson.fromJson(data, User.class);
                                DBHelper.updateUser(getActivity(), user);
                                showData();
                            }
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

}
