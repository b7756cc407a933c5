/*
 * Shows an after-sale page whose four consult rows (product, inventory, invoice, payment) live in
 * the activity layout. When the activity is ready, this fragment becomes the click listener of
 * each row and every text in them is set to opaque black; onClick has an empty body.
 */
package com.ralsazo.chebymall.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

public class ProductAftersaleFragment extends Fragment implements View.OnClickListener{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_product_aftersale, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The rows are looked up in the activity, not in the inflated fragment view, so they must
        // already be in the activity hierarchy when onActivityCreated runs.
        LinearLayout productConsulte = (LinearLayout)getActivity().findViewById(R.id.productConsulte);
        LinearLayout inventoryConsulte = (LinearLayout)getActivity().findViewById(R.id.inventoryConsulte);
        LinearLayout invoiceConsulte = (LinearLayout)getActivity().findViewById(R.id.invoiceConsulte);
        LinearLayout paymentConsulte = (LinearLayout)getActivity().findViewById(R.id.paymentConsulte);
        // One listener serves all four rows; onClick receives the tapped row as its view argument.
        productConsulte.setOnClickListener(this);
        inventoryConsulte.setOnClickListener(this);
        invoiceConsulte.setOnClickListener(this);
        paymentConsulte.setOnClickListener(this);
        initColor();
    }

    @Override
    public void onClick(View view){

    }

    /**
     * Every direct child of the four rows is cast to TextView, so each row may hold only
     * TextViews; 0xff000000 is black with full alpha.
     */
    private void initColor(){
        LinearLayout productConsulte = (LinearLayout)getActivity().findViewById(R.id.productConsulte);
        for(int i = 0; i < productConsulte.getChildCount(); i ++){
            TextView textView = (TextView)productConsulte.getChildAt(i);
            textView.setTextColor(0xff000000);
        }
        LinearLayout inventoryConsulte = (LinearLayout)getActivity().findViewById(R.id.inventoryConsulte);
        for(int i = 0; i < inventoryConsulte.getChildCount(); i ++){
            TextView textView = (TextView)inventoryConsulte.getChildAt(i);
            textView.setTextColor(0xff000000);
        }
        LinearLayout invoiceConsulte = (LinearLayout)getActivity().findViewById(R.id.invoiceConsulte);
        for(int i = 0; i < invoiceConsulte.getChildCount(); i ++){
            TextView textView = (TextView)invoiceConsulte.getChildAt(i);
            textView.setTextColor(0xff000000);
        }
        LinearLayout paymentConsulte = (LinearLayout)getActivity().findViewById(R.id.paymentConsulte);
        for(int i = 0; i < paymentConsulte.getChildCount(); i ++){
            TextView textView = (TextView)paymentConsulte.getChildAt(i);
            textView.setTextColor(0xff000000);
        }
    }

    private void showEvaluate(int evaType){

    }
}
