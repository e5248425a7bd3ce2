/*
 * Shows a service screen whose radio tabs swap layouts into one content frame. The first tab lists
 * query services, the second shows the recharge panel with the account's arrears, the third lists
 * service changes and the fourth lists order queries. All list tabs share one item-click listener
 * that opens WebViewActivity, sending the user to LoginActivity first for pages that need a login
 * and adding the encrypted phone number to the path. The arrears come from LocalManager's cache or
 * from WSUser. A receiver registered in onViewCreated and unregistered in onDestroy fetches them
 * again on each payment_sucess broadcast, and onResume returns the screen to the first tab.
 */
package com.lannora.ms.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.activity.LoginActivity;
import com.lannora.ms.activity.RechargeActivity;
import com.lannora.ms.activity.WebViewActivity;
import com.lannora.ms.adapter.CustomAdapter;
import com.lannora.ms.common.CommDialog;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.common.PinnedHeaderListView;
import com.lannora.ms.entity.ItemEntity;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.utils.Java3DESUtil;
import com.lannora.ms.utils.StringUtils;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.WSUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends Fragment{
	private static final String TAG = "ServiceFragment";
	/**
	 * Stays null until the recharge tab has been shown. The balance callback can also be triggered
	 * by the payment receiver while another tab is showing, so it checks this for null.
	 */
	private TextView arrearageTxt;
	private RadioButton handleBtn;
	private RadioGroup radioGroup;
	private RadioButton selectBtn;
	private RadioButton rechargeBtn;
	private FrameLayout frameLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_fragment, null);
		return view;
 
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CommonHeader header = (CommonHeader)view.findViewById(R.id.header_view);
		header.setText(getResources().getString(R.string.service));
		header.setImageVisiable(false);
		radioGroup = (RadioGroup)view.findViewById(R.id.service_left_tab_menu);
		selectBtn = (RadioButton)view.findViewById(R.id.service_rbtn_one);
		selectBtn.setOnClickListener(clickListener);
		rechargeBtn = (RadioButton)view.findViewById(R.id.service_rbtn_two);
		rechargeBtn.setOnClickListener(clickListener);
		handleBtn = (RadioButton)view.findViewById(R.id.service_rbtn_three);
		handleBtn.setOnClickListener(clickListener);
		handleBtn = (RadioButton)view.findViewById(R.id.service_rbtn_three);
		handleBtn.setOnClickListener(clickListener);
		RadioButton btnFour = (RadioButton)view.findViewById(R.id.service_rbtn_four);
		btnFour.setOnClickListener(clickListener);
		frameLayout = (FrameLayout)view.findViewById(R.id.fl_service_content);
		initListView();
		// Registered on the host activity, so it must stay paired with the unregisterReceiver call
		// in onDestroy. The action string must match the one the receiver tests.
		getActivity().registerReceiver(receiver, new IntentFilter("payment_sucess"));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume inflates a fresh first-tab layout and rebuilds its list, so whatever tab
		// was open before is discarded.
		selectBtn.setChecked(true);
		frameLayout.removeAllViews();
		frameLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.service_select, null));
		initListView();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
    /**
     * Each case clears the frame and inflates its own layout before wiring it. The init methods
     * look views up by id through the activity, so the old tab's views must be gone when they run.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.service_rbtn_one:
                	frameLayout.removeAllViews();
            		frameLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.service_select, null));
            		initListView();
                    break;
                case R.id.service_rbtn_two:
                	frameLayout.removeAllViews();
                	View view = LayoutInflater.from(getActivity()).inflate(R.layout.service_recharge, null);
            		frameLayout.addView(view);
            		final LinearLayout ll = (LinearLayout)view.findViewById(R.id.charge_info);
            		// Looked up through the activity, which finds it only because the recharge
            		// layout was added to the frame on the line above.
            		Button  rechargBtn = (Button)getActivity().findViewById(R.id.rechargBtn);
            		rechargBtn.setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(), RechargeActivity.class));
						}
					});
            		boolean isLogin = LocalManager.getInstance(getActivity()).getLoginStatus();
            		// Logged-out users get the charge info block hidden with INVISIBLE, which
            		// keeps its space, and no balance request is sent.
            		if(!isLogin){
            			ll.setVisibility(View.INVISIBLE);
            		}else{
            			initRechargeSvc();
            		}
                    break;
                case R.id.service_rbtn_three:
                	frameLayout.removeAllViews();
                	frameLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.service_handle, null));
                	initDealWith();
                    break;
                case R.id.service_rbtn_four:
                	frameLayout.removeAllViews();
                	// Reuses the third tab's layout, so initOrderWith finds the same list id but
                	// fills it with order entries.
                	frameLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.service_handle, null));
                	initOrderWith();
                	break;
                    default:
                        break;
            }
        }
    };
    
	/**
	 * The same CustomAdapter instance serves as both adapter and scroll listener for the
	 * pinned-header list, and clicks go to the shared itemClickListener; the two methods below
	 * differ only in list id and data.
	 */
	private void initListView() {
		PinnedHeaderListView listView = (PinnedHeaderListView) getActivity().findViewById(R.id.listview);
		List<ItemEntity> data = getServiceData();
		View HeaderView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_header, listView, false);
		listView.setPinnedHeader(HeaderView);
		final CustomAdapter customAdapter = new CustomAdapter(getActivity(), data);
		listView.setAdapter(customAdapter);
		listView.setOnScrollListener(customAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private void initDealWith() {
		PinnedHeaderListView listView = (PinnedHeaderListView) getActivity().findViewById(R.id.service_deal_with);
		List<ItemEntity> data = getDealWithData();
		View HeaderView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_header, listView, false);
		listView.setPinnedHeader(HeaderView);
		final CustomAdapter customAdapter = new CustomAdapter(getActivity(), data);
		listView.setAdapter(customAdapter);
		listView.setOnScrollListener(customAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	private void initOrderWith(){
		PinnedHeaderListView listView = (PinnedHeaderListView) getActivity().findViewById(R.id.service_deal_with);
		List<ItemEntity> data = getServiceDataOrder();
		View HeaderView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_header, listView, false);
		listView.setPinnedHeader(HeaderView);
		final CustomAdapter customAdapter = new CustomAdapter(getActivity(), data);
		listView.setAdapter(customAdapter);
		listView.setOnScrollListener(customAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The entry comes from the list's adapter, which may differ from the adapter set here
			// if the list wraps it.
			ItemEntity obj = (ItemEntity)parent.getAdapter().getItem(position);
			String contentUrl = obj.getContentUrl();
			if(contentUrl != null){
				// order query pages are opened without login or phone number
				if(contentUrl.contains("/jsp/order/orderQuery.jsp")){
					startWeb(contentUrl,obj);
				}else{
					boolean isLogin = LocalManager.getInstance(getActivity()).getLoginStatus();
					if(!isLogin){
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}else{
						// Each URL already ends in ? or &, so the parameter is appended directly:
						// "/user/used?" becomes "/user/used?telPhone=" followed by the URL-encoded
						// encrypted number.
						String path = contentUrl + "telPhone=" + Java3DESUtil.urlEncode(LocalManager.getInstance(getActivity()).getUserTelPhoneEnc());
						startWeb(path,obj);
					}
				}
			}else{
				// An entry without a URL opens no page; it only shows the not_service dialog.
				CommDialog.showDialog(getActivity(), getResources().getString(R.string.not_service), "");
			}
		}
	};
	private void startWeb(String path,ItemEntity obj){
		Intent intent = new Intent();
		intent.putExtra("path",path);
		// The entry's content text becomes the page title; the path stays relative.
		intent.putExtra("title",obj.getContent());
		intent.setClass(getActivity(), WebViewActivity.class);
		getActivity().startActivity(intent);
	}
	/**
	 * Seven entries in fixed display order. The three detail entries share one group label and
	 * differ only in the cdrType value of the balance URL.
	 */
	private List<ItemEntity> getServiceData() {
		List<ItemEntity> data = new ArrayList<ItemEntity>();
		
		String liuLurl = "/user/balance?cdrType=DATA&";
		String yuYurl  = "/user/balance?cdrType=VOICE&";
		String duanXLurl = "/user/balance?cdrType=SM&";
		ItemEntity itemEntity00 = new ItemEntity("充值记录","充值记录查询", R.drawable.his,"/account/qryPaymentLog?");
		ItemEntity itemEntity0 = new ItemEntity("账单查询","历史账单查询", R.drawable.svc_zhangdcx,"/account/loadHistory?");
		ItemEntity itemEntity1 = new ItemEntity("详单查询","流量详单",  R.drawable.svc_liulxd, liuLurl);
		ItemEntity itemEntity2 = new ItemEntity("详单查询","语音详单",  R.drawable.svc_yuyxd,yuYurl);
		ItemEntity itemEntity3 = new ItemEntity("详单查询","短信详单",  R.drawable.svc_duanxxd,duanXLurl);
		ItemEntity itemEntity4 = new ItemEntity("产品查询","产品订购查询",  R.drawable.svc_chanpdg,"/product/search?");
		ItemEntity itemEntity5 = new ItemEntity("使用量查询","使用量总汇",  R.drawable.svc_liulsyl,"/user/used?");
		
		data.add(itemEntity00);
		data.add(itemEntity0);
		data.add(itemEntity1);
		data.add(itemEntity2);
		data.add(itemEntity3);
		data.add(itemEntity4);
		data.add(itemEntity5);
		return data;
	}
	
	private List<ItemEntity> getDealWithData() {
		List<ItemEntity> data = new ArrayList<ItemEntity>();
		// When getTelecom() is false the list has three entries, with the two service-change items
		// first; when it is true only the unsubscribe entry remains.
		if(!LocalManager.getInstance(getActivity()).getTelecom()){
			String callUrl = "/user/callForwardNum?";
			String teUrl = "/user/qryPeDatas?";
			ItemEntity itemEntity3 = new ItemEntity("服务功能变更","呼叫转移",  R.drawable.hujzy,callUrl);
			ItemEntity itemEntity5 = new ItemEntity("服务功能变更","特服业务",  R.drawable.tefyw,teUrl);
			data.add(itemEntity3);
			data.add(itemEntity5);
		}
		String tuiUrl= "/account/numUnSub?";
		ItemEntity itemEntity7 = new ItemEntity("号码退订","退订号码",  R.drawable.tuidhm,tuiUrl);
		data.add(itemEntity7);
		return data;
	}
	private List<ItemEntity> getServiceDataOrder() {
		List<ItemEntity> data = new ArrayList<ItemEntity>();
		// The URL contains the order-query path, so clicking this entry skips the login check and
		// the phone parameter.
		String callUrl = "/jsp/order/orderQuery.jsp";
		ItemEntity itemEntity1 = new ItemEntity("订单查询","开户订单",  R.drawable.service_order, callUrl);
		data.add(itemEntity1);
		return data;
	}
	
	/**
	 * Must run after the recharge layout is in the frame, because both labels are looked up
	 * through the activity.
	 */
	private void initRechargeSvc(){
		TextView warmS = (TextView)getActivity().findViewById(R.id.warm_qfts);
		warmS.setText(getResources().getString(R.string.warm_qfts, StringUtils.getToday()));
		
		arrearageTxt = (TextView) getActivity().findViewById(R.id.arrearage);
		String assess= LocalManager.getInstance(getActivity()).getAssess();
		// "".endsWith(assess) is true only when assess is empty, so a request is sent only when
		// nothing is cached. A cached value is shown as is, without a refresh.
		if(assess == null || "".endsWith(assess)){
			getAccountBalance(true);
		}else{
			arrearageTxt.setText(assess);
		}
	}
	
	private void getAccountBalance(boolean refrash) {
		// The flag and the get_recharg text go to BaseResponseHandler, which receives them along
		// with the activity.
		WSUser.getAcctBalance(getActivity(), new BaseResponseHandler(getActivity(),refrash,StringUtils.getResource(getActivity(), R.string.get_recharg).toString()) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							// Status "1" updates the label and the cache, status "2" shows the
							// server's msg as a toast, and any other status is ignored without
							// feedback.
							if (response.getString("status").equals("1")) {
								String assessment = response.getString("assessment");
								if (arrearageTxt != null) arrearageTxt.setText(assessment);
								// Caching the value makes the next initRechargeSvc show it without
								// a request; only the payment broadcast forces a new fetch.
								LocalManager.getInstance(getActivity()).setAssess(assessment);
							} else if (response.getString("status").equals("2")) {
								ViewUtils.showToast(getActivity(),response.getString("msg"));
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error,String content) {
						super.onFailure(error,content);
						// The failure toast is shown after the base handler's own onFailure has
						// run.
						ViewUtils.showToast(getActivity(),StringUtils.getResource(getActivity(), R.string.get_recharg_erro));
					}
					
				});
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("payment_sucess".equals(action)){
					getAccountBalance(true);
				}
			}
	};
	
	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy keeps getActivity() available for the call.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
