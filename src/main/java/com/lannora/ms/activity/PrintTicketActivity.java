/*
 * Lets the user pick invoice months from a grid and submit a print request together with invoice
 * details. On create it builds the views, binds a PrintTicketAdapter that shares monthSelList with
 * this activity, then queries the server for printable months and hands the parsed list to the
 * adapter. Tapping the info row opens PrintTicketInfoActivity for a result, and the Invoice that
 * comes back under the "Invoice" extra is kept in inv. Submit needs a non-empty month set and a
 * non-null inv before it sends both. The select-all checkbox and setAllCheckStatus, the
 * PrintService callback given to the adapter, keep isAllSel and the checkbox in step.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.adapter.PrintService;
import com.lannora.ms.adapter.PrintTicketAdapter;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.entity.Invoice;
import com.lannora.ms.entity.PrintTicket;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.ResourceWS;
import com.lannora.ms.ws.WSUser;

import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/** 打印发票*/
public class PrintTicketActivity extends Activity implements PrintService{
	/**
	 * Sorted, duplicate-free set of selected months; this same instance is handed to the adapter
	 * and later sent on submit, so its size is what the submit check tests.
	 */
	private TreeSet<String> monthSelList = new TreeSet<String>();
	
	private RelativeLayout ticketInfo;
	private CheckBox mAllRadio;
	private GridView mGv;
	private PrintTicketAdapter adapter;
	
	private TextView mState;         //发票信息的状态
	private Button mSubmit;
	private Invoice inv;             //发票信息
	
	/**
	 * Records which way the select-all box last went so a click knows whether to check or clear
	 * everything; updated by both the click handler and setAllCheckStatus.
	 */
	private boolean isAllSel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_ticket);
		
		initView();
		 
		initData();
	}
	
	private void initView(){
		CommonHeader titleView = (CommonHeader) findViewById(R.id.header_view);
		titleView.setText("发票信息");
		
		mAllRadio = (CheckBox)findViewById(R.id.radio_all);
		ticketInfo = (RelativeLayout)findViewById(R.id.ticket_info);
		mSubmit = (Button)findViewById(R.id.submit);
		mState = (TextView)findViewById(R.id.state);
		
		mSubmit.setOnClickListener(clickListener);
		ticketInfo.setOnClickListener(clickListener);
		mAllRadio.setOnClickListener(clickListener);
		 
		initGV();
		
	}
	
	private void initGV(){
		mGv = (GridView)findViewById(R.id.gv);
		// The activity is passed twice: as the context and as the PrintService callback for
		// select-all status.
		adapter = new PrintTicketAdapter(this, monthSelList,this);
		mGv.setAdapter(adapter);
	}
	
	private void initData(){
		WSUser.qryPrintTicket(this, new BaseResponseHandler(this, true, ""){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					// Status "1" carries the month list and "2" carries a server message to show;
					// any other status is ignored, and a parse error is only logged.
					if(response.getString("status").equals("1")){
						List<PrintTicket>pts = ResourceWS.getPrintMonth(response);
						// A null list skips setData, so the grid keeps whatever it already had.
						if(pts !=null){
							setGV(pts);
						}
					}else if(response.getString("status").equals("2")){
						ViewUtils.showToast(PrintTicketActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ViewUtils.showToast(PrintTicketActivity.this, "获取打印发票信息失败");
			}
		});
	}
	
	private void setGV(List<PrintTicket> ptList){
		adapter.setData(ptList);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ticket_info:   //编辑发票信息 
				Intent intent = new Intent(PrintTicketActivity.this, PrintTicketInfoActivity.class);
				// A previously filled invoice is passed along so the form opens prefilled.
				if(inv !=null){
					intent.putExtra("Invoice", inv);
				}
				// Request code 200 is not checked on return; onActivityResult reacts only to
				// result code 201.
				startActivityForResult(intent, 200);				
				break;
			case R.id.submit:  //提交
				// An empty month set is rejected first, so with nothing selected a missing invoice
				// is not reported even when inv is also null.
				if(monthSelList.size()==0){    //月份未选
					ViewUtils.showToast(PrintTicketActivity.this, "请选择发票月份");
				}else if(inv ==null){
					ViewUtils.showToast(PrintTicketActivity.this, "请填写发票信息");
					return;
				}else{   //月份已选，并且发票信息已填
					WSUser.sumitPrintTicket(PrintTicketActivity.this, monthSelList, inv, new BaseResponseHandler(PrintTicketActivity.this, true, "正在提交") {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							try {
								if(response.getString("status").equals("1")){
									ViewUtils.showToast(PrintTicketActivity.this, response.getString("msg"));	
									// Success closes this screen after showing the server's
									// message; status "2" keeps it open for another try.
									finish();
								}else if(response.getString("status").equals("2")){
									ViewUtils.showToast(PrintTicketActivity.this, response.getString("msg"));									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							ViewUtils.showToast(PrintTicketActivity.this, "提交失败");
						}
					});
				}
				break;
			case R.id.radio_all:   //是否全选
				// The CheckBox has already toggled itself when this listener runs; isAllSel flips
				// alongside it and the adapter is told to check or clear every month.
				if(isAllSel){   //之前是全选状态
					isAllSel = false;
					adapter.checkNone();
				}else{
					isAllSel = true;
					adapter.checkAll();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 201 with data replaces inv; backing out of the info screen returns a
		// different result code, so the earlier invoice and state label stay.
		if(resultCode == 201){    //联系方式输入成功
			if(data !=null){
				inv = (Invoice)data.getSerializableExtra("Invoice");
				mState.setText("（已填写）");
			}
		}
	}

	@Override
	public void setAllCheckStatus(boolean status) {
		// Acts only when the checkbox differs from the reported status, so repeated reports of the
		// same value change nothing; setChecked does not fire the OnClickListener, so this never
		// loops back into the click handler.
		if(status){
			if(!mAllRadio.isChecked()){
				mAllRadio.setChecked(true);
				isAllSel = true;
			}
		}else{
			if(mAllRadio.isChecked()){
				mAllRadio.setChecked(false);
				isAllSel = false;
			}
		}
	}
}
