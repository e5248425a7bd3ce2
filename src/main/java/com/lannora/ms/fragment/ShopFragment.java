/*
 * Shows a shop screen with a fixed header and two clickable rows. The rows are wired in
 * onCreateView and handled by the fragment's own onClick.
 */
package com.lannora.ms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lannora.ms.R;
import com.lannora.ms.activity.WebViewActivity;
import com.lannora.ms.common.CommonHeader;

/**
 * Two shop entries, each opening WebViewActivity with a title and a relative path.
 */
public class ShopFragment extends Fragment implements View.OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_native, null);
		// Views are looked up on the freshly inflated view rather than through the activity, so
		// they exist before the fragment is attached.
		CommonHeader header = (CommonHeader)view.findViewById(R.id.header_view);
		header.setText("商品");
		header.setImageVisiable(false);
		
		RelativeLayout item1 = (RelativeLayout)view.findViewById(R.id.shop_item1);
		item1.setOnClickListener(this);
		RelativeLayout item2 = (RelativeLayout)view.findViewById(R.id.shop_item2);
		item2.setOnClickListener(this);
		
		return view;
 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both rows send the same title and differ only in path. No login check or phone parameter
		// is added here, so either page opens for any user.
		case R.id.shop_item1:
			Intent intent = new Intent(getActivity(),WebViewActivity.class);
			intent.putExtra("title", "开户");
			intent.putExtra("path", "/open/chooseProduct");
			getActivity().startActivity(intent);
			break;
		
		case R.id.shop_item2:
			Intent intent2 = new Intent(getActivity(),WebViewActivity.class);
			intent2.putExtra("title", "开户");
			intent2.putExtra("path", "/open/chooseChanLian");
			getActivity().startActivity(intent2);
			break;
		default:
			break;
		}
		
	}
	
}
