/*
 * Shows the logged-in user's account balances and package usage on the home screen, along with a
 * user-details popup. On view creation it registers one receiver for the logout, login and payment
 * broadcasts. When the user is logged in, it also requests the balance and the package data, and
 * onResume requests the balance again. Package data comes in one of two shapes: a per-resource
 * list drawn as one progress row per entry, or a used-resource summary written into fixed voice,
 * SMS and flow texts. Only one of those two sections is visible at a time. Customer details are
 * fetched on the first icon tap and cached, together with the popup view, until the next login.
 */
package com.lannora.ms.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.activity.LoginActivity;
import com.lannora.ms.activity.RechargeActivity;
import com.lannora.ms.common.CommProgress;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.entity.Customer;
import com.lannora.ms.entity.PackageResourceInfo;
import com.lannora.ms.entity.UsageInfoUsed;
import com.lannora.ms.entity.UsageUsed;
import com.lannora.ms.entity.UserBalance;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.utils.StringUtils;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.ResourceWS;
import com.lannora.ms.ws.WSUser;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Popup for user details. showUserInfo replaces it with a new window on every call, so
     * closeUserWin and the back and blank handlers act on the latest one.
     */
    private PopupWindow mPop;
    /**
     * Popup content, inflated and filled once per login. The login broadcast resets it to null so
     * the next popup shows the new customer.
     */
    private View layout;
    private ImageView userIcon;

    /**
     * Customer from the last successful getUserInfo. It is null until then and again after each
     * login broadcast.
     */
    private Customer customer;

    private TextView availableBalance;
    private TextView freezeBalance;
    private TextView monthBalance;

    /**
     * These five fields point at the views of the last row added by setPackageResource, because
     * each pass of its loop overwrites them.
     */
    private TextView resourceName;
    private TextView resourcePercent;
    private TextView resourceUA;
    private TextView resourceBA;
    private CommProgress resourceProgress;

    private LinearLayout llayout;
    private TextView userPhone;
    private TextView recharg;
    private TextView today;

    private LinearLayout mLl;
    private LinearLayout mIncludeFive;
    private TextView mTitle;
    private TextView fValueFlow;
    private TextView fValueVoice;
    private TextView fValueSms;
    private TextView unitFlow;
    private TextView unitVoice;
    private TextView unitSms;
    private TextView assessment;
    private LinearLayout mIncludeABC;
    /**
     * Resource entries from the last package response that had a packageResource object.
     * setPackageResource reads these entries and may modify them.
     */
    private List<PackageResourceInfo.PackageResourceEntity.DataEntity> dataInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLl = (LinearLayout) view.findViewById(R.id.ll);
        mTitle = (TextView) view.findViewById(R.id.title);
        userPhone = (TextView) view.findViewById(R.id.user_phone);

        mIncludeFive = (LinearLayout) view.findViewById(R.id.main_five);
        fValueFlow = (TextView) view.findViewById(R.id.value_flow);
        fValueVoice = (TextView) view.findViewById(R.id.value_voice);
        fValueSms = (TextView) view.findViewById(R.id.value_sms);

        unitFlow = (TextView) view.findViewById(R.id.unit_flow);
        unitVoice = (TextView) view.findViewById(R.id.unit_voice);
        unitSms = (TextView) view.findViewById(R.id.unit_sms);

        mIncludeABC = (LinearLayout) view.findViewById(R.id.main_abcd);

        today = (TextView) view.findViewById(R.id.date);
        availableBalance = (TextView) view.findViewById(R.id.available_balance);
        freezeBalance = (TextView) view.findViewById(R.id.freeze_balance);
        monthBalance = (TextView) view.findViewById(R.id.month_balance);

        recharg = (TextView) view.findViewById(R.id.recharg);
        recharg.setOnClickListener(clickListener);
        userIcon = (ImageView) view.findViewById(R.id.user_icon);
        userIcon.setOnClickListener(clickListener);

        today.setText(StringUtils.getToday());
        // The same receiver is registered once per action, giving three registrations for one
        // object.
        getActivity().registerReceiver(receiver, new IntentFilter("loginout_sucess"));
        getActivity().registerReceiver(receiver, new IntentFilter("login_sucess"));
        getActivity().registerReceiver(receiver, new IntentFilter("payment_sucess"));
        // Both requests run only when logged in. Otherwise both package sections stay hidden until
        // a login broadcast triggers the loads.
        boolean isLogin = LocalManager.getInstance(getActivity()).getLoginStatus();
        if (isLogin) {
            // Here the balance loads without a progress dialog, while the package request shows
            // one.
            queryBalance(false);
            reqPackage(true);
        } else {
            mIncludeFive.setVisibility(View.GONE);
            mIncludeABC.setVisibility(View.GONE);
        }

    }

    /**
     * 是否显示加载框
     */
    public void queryBalance(final boolean load) {
        // The phone text is set before the request, so it shows even if the balance call fails.
        userPhone.setText(LocalManager.getInstance(getActivity()).getUserTelPhone());

        WSUser.queryBalance(getActivity(), new BaseResponseHandler(getActivity(), load, "正在查询账户信息...") {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Status "1" fills the balance. Status "2" and any other status show a toast
                    // and call setUserBalance(null) only when load is true, so silent refreshes
                    // leave the previous figures on screen.
                    if (response.getString("status").equals("1")) {
                        // getBean 解析返回Bean；
                        UserBalance balance = ResourceWS.getUserBalanceBean(response, UserBalance.class);
                        setUserBalance(balance);
                    } else if (response.getString("status").equals("2")) {
                        if (load) {
                            ViewUtils.showToast(getActivity(), response.getString("msg"));
                            setUserBalance(null);
                        }
                    } else {
                        if (load) {
                            ViewUtils.showToast(getActivity(), StringUtils.getResource(getActivity(),
                                    R.string.request_error));
                            setUserBalance(null);
                        }
                    }

                } catch (JSONException e) {
                    // A response missing status or msg is logged and otherwise ignored.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failures only go to the base handler, so no toast is shown here, unlike in
                // reqPackage.
                super.onFailure(error, content);
            }
        });
    }

    /**
     * A null balance leaves the three balance texts unchanged and only clears llayout when that
     * field is set. A non-null balance writes each amount followed by the yuan unit string.
     */
    private void setUserBalance(UserBalance balance) {
        if (balance == null) {
            if (llayout != null) {
                llayout.removeAllViews();
            }
        } else {
            // 可用余额
            availableBalance.setText(balance.getAvailableBalance() +
                    StringUtils.getResource(getActivity(), R.string.yuan));
            // 冻结余额
            freezeBalance.setText(balance.getFrozenBlance() +
                    StringUtils.getResource(getActivity(), R.string.yuan));
            // 月实际收费
            monthBalance.setText(balance.getRealCharge() +
                    StringUtils.getResource(getActivity(), R.string.yuan));
        }
    }

    public void reqPackage(final boolean load) {
        // The loading dialog, shown when load is true, gets an empty message.
        WSUser.getCountBalance(getActivity(), new BaseResponseHandler(getActivity(), load, "") {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (response.getString("status").equals("1")) {
                        JSONObject pr = null; // 剩余资源
                        JSONObject ur = null; // 已用资源
                        String title = "";
                        // isNull is true both for an absent key and for JSON null, so pr and ur
                        // each stay null in either case.
                        if (!response.isNull("packageResource"))
                            pr = response.getJSONObject("packageResource");
                        if (!response.isNull("usedResource"))
                            ur = response.getJSONObject("usedResource");
                        // Rows from an earlier response are removed before new ones are added, so
                        // repeated calls do not stack rows. This also happens when neither object
                        // is present.
                        mIncludeABC.removeAllViews();
                        // packageResource takes precedence: ur is used only when pr is absent.
                        // With neither present, only the title is cleared.
                        if (pr != null) {
                            if (pr.isNull("productName")) title = "";
                            else title = pr.getString("productName");

                            // Gson parses the whole response, not just pr, so PackageResourceInfo
                            // must mirror the top-level shape with packageResource.data inside it.
                            String json = response.toString();

                            Log.e("homefragment",json);
                            Gson gson = new Gson();
                            PackageResourceInfo resource = gson.fromJson(json,PackageResourceInfo.class);
                            dataInfo = resource.packageResource.data;
                            Log.e("dataInfo",dataInfo.toString());
                            setPackageResource();
                            Log.e("homefragment","我被调用啦...............................");

                        } else if (ur != null) {
                            if (ur.isNull("productName")) title = "";
                            else title = ur.getString("productName");
                            UsageUsed usage = ResourceWS.getUserPackageUsed(ur, UsageUsed.class);
                            setUserPackageUsed(usage);
                        }
                        // The title is the productName of whichever object was used. It stays
                        // empty when neither object is present or productName is null.
                        mTitle.setText(title);

                    } else {
                        // This toast appears regardless of load, unlike the failure path.
                        ViewUtils.showToast(getActivity(), StringUtils.getResource(getActivity(),
                                R.string.request_error));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A timeout is recognised by the exception's text containing the connect-timeout
                // class name, and every other failure gets the generic error. Both toasts appear
                // only when load is true.
                if (load && error.toString().contains("org.apache.http.conn.ConnectTimeoutException")) {
                    ViewUtils.showToast(getActivity(), StringUtils.getResource(
                            getActivity(), R.string.network_timeout));
                } else if (load) {
                    ViewUtils.showToast(getActivity(), StringUtils.getResource(
                            getActivity(), R.string.request_error));
                }
            }
        });
    }

    private void setPackageResource() {
        // The list section is shown for per-resource data and the fixed three-value section is
        // hidden.
        mIncludeFive.setVisibility(View.GONE);
        mIncludeABC.setVisibility(View.VISIBLE);

        for (int i = 0; i < dataInfo.size(); i++) {
            // One row is inflated and appended per entry. An empty list leaves the section visible
            // but empty.
            View abcNew = LayoutInflater.from(getActivity()).inflate(R.layout.main_abc_new, null);
            mIncludeABC.addView(abcNew);
            resourceName = (TextView) abcNew.findViewById(R.id.resource_name);
            resourcePercent = (TextView) abcNew.findViewById(R.id.resource_percent);
            resourceUA = (TextView) abcNew.findViewById(R.id.resource_used_amount);
            resourceBA = (TextView) abcNew.findViewById(R.id.resource_balance_amount);
            resourceProgress = (CommProgress) abcNew.findViewById(R.id.resource_progress);
            // A zero total is replaced with 100 inside the shared dataInfo entry itself. The
            // percent, the progress max and the "共" total text below therefore read 100 for that
            // row.
            if (dataInfo.get(i).totalAmount == 0) {
                dataInfo.get(i).totalAmount = 100;
            }
            // Zero usage short-circuits to "0%" without dividing.
            if (dataInfo.get(i).usedAmount == 0) {
                resourcePercent.setText("0" + "%");
            } else {
                // The percentage is truncated to an integer. For example, usedAmount 45 of
                // totalAmount 200 gives 4500/200 = 22.5, cast to 22 and shown as "22%". Usage
                // above the total gives more than 100%.
                int rate = (int) (dataInfo.get(i).usedAmount * 100 / dataInfo.get(i).totalAmount);
                DecimalFormat df = new DecimalFormat("0");
                resourcePercent.setText(df.format(rate) + "%");
            }
            // Progress max and value are both truncated to int, so fractional amounts lose their
            // decimals in the bar.
            resourceProgress.setMax((int)dataInfo.get(i).totalAmount);
            resourceProgress.setProgress((int) dataInfo.get(i).usedAmount);
            // Voice and SMS amounts are printed as ints, while flow prints the raw values, so
            // fractions appear there. Any other type leaves the row's texts as inflated and skips
            // init, though start still runs.
            switch (dataInfo.get(i).resourceType) {
                //套餐语音资源
                case 10:
                    resourceName.setText(dataInfo.get(i).resourceName + "共" + (int)dataInfo.get(i).totalAmount + dataInfo.get(i).resUnitName);
                    resourceProgress.init(getActivity(), getResources().getDrawable(R.drawable.main_progress_voice));//设置进度条颜色
                    resourceUA.setText("已使用" + (int)dataInfo.get(i).usedAmount + dataInfo.get(i).resUnitName +"," );
                    resourceBA.setText("剩余" + (int)dataInfo.get(i).balanceAmount + dataInfo.get(i).resUnitName);
                    break;
                //套餐短信资源
                case 50:
                    resourceName.setText(dataInfo.get(i).resourceName + "共" + (int)dataInfo.get(i). totalAmount + dataInfo.get(i).resUnitName);
                    resourceUA.setText("已使用" + (int)dataInfo.get(i).usedAmount + dataInfo.get(i).resUnitName  + ",");
                    resourceBA.setText("剩余" + (int)dataInfo.get(i).balanceAmount + dataInfo.get(i).resUnitName);
                    resourceProgress.init(getActivity(), getResources().getDrawable(R.drawable.main_progress_sms));//设置进度条颜色
                    break;
                //套餐流量资源
                case 60:
                    resourceName.setText(dataInfo.get(i).resourceName + "共" + (int)dataInfo.get(i). totalAmount + dataInfo.get(i).resUnitName);
                    resourceUA.setText("已使用" + dataInfo.get(i).usedAmount + dataInfo.get(i).resUnitName  + ",");
                    resourceBA.setText("剩余" + dataInfo.get(i).balanceAmount + dataInfo.get(i).resUnitName);
                    resourceProgress.init(getActivity(), getResources().getDrawable(R.drawable.main_progress_flow));//设置进度条颜色
                    break;
            }
            // Each row's animation starts only after its max and progress have been set.
            resourceProgress.start(getActivity());//启动进度条动画
        }

    }

    /**
     * Shows the fixed three-value section and hides the list. voice, sms and flow must all be
     * non-null, since each one is dereferenced.
     */
    private void setUserPackageUsed(UsageUsed usage) {

        UsageInfoUsed voice = usage.getVoice();
        UsageInfoUsed sms = usage.getSms();
        UsageInfoUsed flow = usage.getFlow();

        String voiceExten = voice.getUnitName();
        String flowExten = flow.getUnitName();
        String smsExten = sms.getUnitName();

        mIncludeFive.setVisibility(View.VISIBLE);
        mIncludeABC.setVisibility(View.GONE);

        fValueVoice.setText(voice.getUsedAmount());
        fValueSms.setText(sms.getUsedAmount());
        fValueFlow.setText(flow.getUsedAmount());

        unitVoice.setText(voiceExten);
        unitSms.setText(smsExten);
        unitFlow.setText(flowExten);

    }

    /**
     * 响应监听
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any tap while logged out goes to the login screen instead of the tapped action.
            boolean isLogin = LocalManager.getInstance(getActivity()).getLoginStatus();
            if (!isLogin){
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent);
            }else {
            switch (view.getId()) {

                // 用户图标
                case R.id.user_icon:
                    // Customer info is fetched once per login and cached in the field; later taps
                    // reuse it without a request.
                    if (customer == null) getUserInfo();
                    else showUserInfo(customer);
                    break;
                // 充值
                case R.id.recharg:
                    startActivity(new Intent(getActivity(), RechargeActivity.class));
                    break;
            }
        }}
    };

    private void getUserInfo() {
        // The loading dialog is always shown, since this call comes from a user tap.
        WSUser.getUserInfo(getActivity(), new BaseResponseHandler(getActivity(), true, "正在获取用户信息...") {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Only status "1" caches the customer, so a failed fetch is retried on the
                    // next tap. Statuses other than "1" and "2" produce no message.
                    if (response.getString("status").equals("1")) {
                        customer = ResourceWS.getCustomerBean(response, Customer.class);
                        showUserInfo(customer);
                    } else if (response.getString("status").equals("2")) {
                        ViewUtils.showToast(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The toast is shown before the base handler's own failure handling runs.
                ViewUtils.showToast(getActivity(), "请求失败");
                super.onFailure(error, content);
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("loginout_sucess".equals(action)) {
                // Logout hides both package sections and resets the balances to the bare unit.
                // customer and layout are kept until the next login clears them.
                mIncludeFive.setVisibility(View.GONE);
                mIncludeABC.setVisibility(View.GONE);
                userPhone.setText("");
                availableBalance.setText("元");
                freezeBalance.setText("元");
                monthBalance.setText("元");

            } else if ("login_sucess".equals(action)) {
                // After login the balance loads silently and the package loads with a dialog; the
                // customer of an earlier login is forgotten.
                customer = null;
                // Clearing layout makes showUserInfo rebuild the popup from the new customer.
                layout = null;
                queryBalance(false);
                reqPackage(true);
            } else if ("payment_sucess".equals(action)) {
                // After a payment, the balance reloads with a dialog and error toasts. Package
                // data is not refreshed.
                queryBalance(true);

            }

        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registrations in onViewCreated: one unregister call removes this receiver
        // for every filter it was registered with.
        getActivity().unregisterReceiver(receiver);

        super.onDestroy();
    }

    /**
     * The popup layout is inflated and filled from customer only on the first call after start or
     * login; later calls reuse those same texts. A fresh PopupWindow is created on every call.
     */
    private void showUserInfo(Customer customer) {
        if (layout == null) {
            layout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.user_info_activity, null);
            CommonHeader infoTitle = (CommonHeader) layout.findViewById(R.id.header_view);
            infoTitle.setText("用户中心");
            ((TextView) layout.findViewById(R.id.user_name)).setText(customer.getCustName());
            ((TextView) layout.findViewById(R.id.user_type)).setText(customer.getCustType());
            ((TextView) layout.findViewById(R.id.user_num)).setText(customer.getServiceNum());
            ((TextView) layout.findViewById(R.id.cer_type)).setText(customer.getCertType());
            ((TextView) layout.findViewById(R.id.cer_address)).setText(customer.getAddress());
            ((TextView) layout.findViewById(R.id.phone)).setText(customer.getContactTel());
        }
        // The final true makes the window focusable. With outside touch enabled and a background
        // drawable set, a touch outside the popup dismisses it.
        mPop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPop.setOutsideTouchable(true);
        mPop.setAnimationStyle(R.style.menu_user);
        mPop.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // The dismiss listener restores full screen alpha after the 0.5 dimming applied below.
        mPop.setOnDismissListener(new poponDismissListener());
        // Click handlers are bound again on each call because layout is reused while mPop is new.
        // This way they close whichever window is current.
        layout.findViewById(R.id.hader_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        layout.findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });

        mPop.showAtLocation(mLl, Gravity.RIGHT | Gravity.TOP, 1000, 1000);
        // Dims the activity window while the popup is up. Every way of dismissing goes through
        // poponDismissListener, which undoes the dimming.
        ViewUtils.setScreenAlpha(getActivity().getWindow(), 0.5f);
    }

    /**
     * Closes the most recent popup and does nothing before the first showUserInfo call.
     */
    public void closeUserWin() {
        if (mPop != null) {
            mPop.dismiss();
        }
    }

    /**
     * Restores full opacity however the popup closes, including through closeUserWin.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {


        @Override
        public void onDismiss() {
            ViewUtils.setScreenAlpha(getActivity().getWindow(), 1f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after the silent request from onViewCreated, so the
        // balance is requested twice, the second time with a dialog. Later resumes refresh it
        // once.
        boolean isLogin = LocalManager.getInstance(getActivity()).getLoginStatus();
        if (isLogin){
            queryBalance(true);
        }
    }


}
