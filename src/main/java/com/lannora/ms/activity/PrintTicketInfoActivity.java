/*
 * Form for editing invoice details, opened by PrintTicketActivity for a result. An Invoice passed
 * under the "Invoice" extra fills the five fields in advance. On submit, each trimmed field must
 * be non-empty, checked in the order title, contact, phone, postcode, address, and the first empty
 * one stops with a toast. A valid form is packed into a new Invoice, returned with result code 201
 * under the same extra key, and the screen finishes.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannora.ms.R;
import com.lannora.ms.common.CommEditText;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.entity.Invoice;
import com.lannora.ms.utils.ViewUtils;

/** 编辑发票信息*/
public class PrintTicketInfoActivity extends Activity{
	private CommEditText mHeader, mLinkman, mPhone, mPostcode, mAddress;
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_ticket_info);
		
		initView();
		 
		initData();
	}
	
	@Override
	protected void onResume() {
		// Puts the cursor in the title field each time the screen resumes, including after coming
		// back from elsewhere.
		mHeader.requestFocus();  //获取光标
		super.onResume();
	}
	
	private void initView(){
		CommonHeader titleView = (CommonHeader) findViewById(R.id.header_view);
		titleView.setText("发票信息");
		
		mHeader = (CommEditText)findViewById(R.id.header);
		mLinkman = (CommEditText)findViewById(R.id.linkman);
		mPhone = (CommEditText)findViewById(R.id.phone);
		mPostcode = (CommEditText)findViewById(R.id.postcode);
		mAddress = (CommEditText)findViewById(R.id.address);
		
		mSubmit = (Button)findViewById(R.id.submit);
		mSubmit.setOnClickListener(clickListener);
	}
	
	private void initData() {
		 // Absent on a fresh launch, in which case the fields keep their layout defaults.
		 Invoice inv = (Invoice)getIntent().getSerializableExtra("Invoice");
		 if(inv != null){
			 mHeader.setText(inv.getTitle());
			 mLinkman.setText(inv.getReceiver());
			 mPhone.setText(inv.getPhone());
			 mPostcode.setText(inv.getPostcode());
			 mAddress.setText(inv.getAddress());
		 }
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:  //提交
				// Trimming means a field holding only spaces counts as empty.
				String title = mHeader.getText().toString().trim();
				if("".equals(title)){
					ViewUtils.showToast(PrintTicketInfoActivity.this, "发票抬头不能为空");
					return;
				}
				String receiver = mLinkman.getText().toString().trim();
				if("".equals(receiver)){
					ViewUtils.showToast(PrintTicketInfoActivity.this, "联系人不能为空");
					return;
				}
				String phone = mPhone.getText().toString().trim();
				if("".equals(phone)){
					ViewUtils.showToast(PrintTicketInfoActivity.this, "联系电话不能为空");
					return;
				}
				String pc = mPostcode.getText().toString().trim();
				if("".equals(pc)){
					ViewUtils.showToast(PrintTicketInfoActivity.this, "邮政编码不能为空");
					return;
				}
				String add = mAddress.getText().toString().trim();
				if("".equals(add)){
					ViewUtils.showToast(PrintTicketInfoActivity.this, "联系地址不能为空");
					return;
				}
				Invoice in = new Invoice(title, receiver, phone, pc, add);
				// The target class only labels the result intent and starts nothing; the caller
				// reads the extra in onActivityResult, so the key "Invoice" must match there.
				Intent intent = new Intent(PrintTicketInfoActivity.this, PrintTicketActivity.class);
				intent.putExtra("Invoice", in);
				// 201 is the code PrintTicketActivity checks for; any other value leaves its
				// stored invoice unchanged.
				setResult(201, intent);  
				finish();
				break;
			default:
				break;
			}
		}
	};
}
