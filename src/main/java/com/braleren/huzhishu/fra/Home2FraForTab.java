/*
 * Hosts two child pages behind a radio group, each page filling `layout_content` in the activity's
 * fragment manager. Checking `rb_1` installs a new `JiebiaoFragment` and hides the caller's filter
 * view. Checking `rb_2` installs a new `JingbiaoFragment`, hands it that filter view and shows the
 * view. The constructor's `jump` value picks the first tab by simulating a click once the listener
 * is in place.
 */
package com.braleren.huzhishu.fra;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braleren.huzhishu.BaseFragment;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;

public class Home2FraForTab extends BaseFragment implements View.OnClickListener{

	private User user;
	private RadioGroup radiogroup;
	private View line1,line2;
	private JingbiaoFragment jingbiaoFra;
	private JiebiaoFragment jiebiaoFra;
	private TextView title_tv_filter;
	private int jump;
	
	
	/**
	 * `title_tv_filter` belongs to the caller, and this fragment toggles its visibility; `jump`
	 * equal to 1 opens the second tab, and any other value opens the first.
	 */
	public Home2FraForTab(TextView title_tv_filter,int jump) {
		this.title_tv_filter = title_tv_filter;
		this.jump = jump;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.index_2_tab, null);
		init(v);
		initUI(v);
		return v;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rb_2:
				break;
		}
	}



	private void init(View v) {
		user = DBHelper.getUser(getActivity());
	}

	private void initUI(View v) {
		line1 = v.findViewById(R.id.line1);
		line2 = v.findViewById(R.id.line2);
		radiogroup = (RadioGroup) v.findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_1) {
					jingbiaoFra = null;
					// Each switch builds a fresh fragment, so the previous tab's state is not
					// kept; the unused field is nulled.
					jiebiaoFra = new JiebiaoFragment();
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.layout_content, jiebiaoFra);
					// `commitAllowingStateLoss` lets the swap proceed even after the activity has
					// saved its state, at the cost of the swap possibly not being restored.
					transaction.commitAllowingStateLoss();
					title_tv_filter.setVisibility(View.GONE);
					// The two underline views mark the selected tab; INVISIBLE keeps the hidden
					// one's space so the layout does not shift.
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.INVISIBLE);
				} else if (checkedId == R.id.rb_2) {
					jiebiaoFra=null;
					jingbiaoFra = new JingbiaoFragment(title_tv_filter);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.layout_content, jingbiaoFra);
					transaction.commitAllowingStateLoss();
					title_tv_filter.setVisibility(View.VISIBLE);
					line1.setVisibility(View.INVISIBLE);
					line2.setVisibility(View.VISIBLE);
				}
			}
		});

		// The listener is registered first so that clicking a radio child checks it and fires
		// `onCheckedChanged`; this selects a tab by child index, not by id.
		if (jump==1){
			radiogroup.getChildAt(1).performClick();
		}else{
			radiogroup.getChildAt(0).performClick();
		}
	}

}
