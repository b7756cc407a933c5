/*
 * Shows a product's parameters from a JSON string passed in the fragment arguments under
 * "paramsFormat". The string is parsed once in onCreateView and its keys j, weight, et,
 * pcdHoleSite and banner fill five TextViews of the inflated layout.
 */
package com.ralsazo.chebymall.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductParamFragment extends Fragment{

    /**
     * The raw JSON text from the arguments, kept after parsing.
     */
    private String paramsFormat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_param, container, false);
        // A missing key gives optString's empty string, so its TextView is blanked; text that does
        // not parse as JSON throws before any field is set, the trace is printed and the layout is
        // returned unfilled.
        try {
            paramsFormat = getArguments().getString("paramsFormat");
            JSONObject params = new JSONObject(paramsFormat);
            TextView jTextView = (TextView)view.findViewById(R.id.product_param_j);
            jTextView.setText(params.optString("j"));
            TextView weightTextView = (TextView)view.findViewById(R.id.product_param_weight);
            weightTextView.setText(params.optString("weight"));
            TextView etTextView = (TextView)view.findViewById(R.id.product_param_et);
            etTextView.setText(params.optString("et"));
            TextView holeSiteTextView = (TextView)view.findViewById(R.id.product_param_holesite);
            holeSiteTextView.setText(params.optString("pcdHoleSite"));
            TextView bannerTextView = (TextView)view.findViewById(R.id.product_param_banner);
            bannerTextView.setText(params.optString("banner"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

    }

}
