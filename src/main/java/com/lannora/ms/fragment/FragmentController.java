/*
 * Hosts the four tab fragments in frame_container_tab. When the view is created, all four are
 * added in one transaction and every one except home is hidden, so each keeps its state while
 * hidden. The rg_tab_menu radio group drives showTab by the position of the checked button. The
 * order of the buttons must therefore match the array order home, service, shop, my. closeWin asks
 * home to close its user window and then finishes the activity.
 */
package com.lannora.ms.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lannora.ms.R;

/**
 * The four tabs: adds Home, Service, Shop and My once and shows the one whose tab is checked.
 */
public class FragmentController extends Fragment {

	private HomeFragment home;
	private Fragment[] fragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_controller, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		home = new HomeFragment();
		fragments = new Fragment[] { home, new ServiceFragment(), new ShopFragment(), new MyFragment() };
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Each fragment is added once to the same container. Only home stays visible, and one
		// commit covers all four.
		for (Fragment fragment : fragments) {
			transaction.add(R.id.frame_container_tab, fragment);
			if (fragment != home) {
				transaction.hide(fragment);
			}
		}
		transaction.commit();
		RadioGroup tabs = (RadioGroup) view.findViewById(R.id.rg_tab_menu);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Converts the checked id to the child's position in the group. The second radio
				// button gives 1 and shows ServiceFragment. Any child that is not a tab button
				// would shift these positions.
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
	}

	private void showTab(int index) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
	}

	/**
	 * home is set in onViewCreated, so calling this before the view exists would fail.
	 */
	public void closeWin() {
		home.closeUserWin();
		getActivity().finish();
	}
}
