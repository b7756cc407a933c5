/*
 * Shows the static about-us page in the host activity, titled 关于我们, with a back control in the
 * title bar.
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
 * 关于我们
 *
 */
public class AboutUsFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        ((TextView)rootView.findViewById(R.id.tv_title)).setText("关于我们");
        rootView.findViewById(R.id.tv_reback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns by popping the host activity's back stack, so this fragment must have
                // been added with a back-stack entry for the tap to leave the page.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return rootView;
    }


}
