/*
 * Shows the no-show rules page by inflating fragment_rule, setting its title and making the back
 * view close the page.
 */
package com.ralsazo.yangche.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.yangche.R;

/**
 * 爽约规则
 */
public class RuleFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_rule, container, false);
		rootView.findViewById(R.id.tv_reback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the host activity's fragment back stack, which returns to the previous
				// screen only if this fragment was added with addToBackStack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		TextView title = (TextView) rootView.findViewById(R.id.tv_title);
		title.setText("爽约规则");
		return rootView;
	}
}
