/*
 * Backs a brand grid in which each cell shows a brand's image, name and id. The cell whose name
 * equals selectedCarBrand gets the selected background, and all other cells get the unselected
 * one. Tapping a cell passes the view to ItemSortFragment.onClickCarBrand and then stores the
 * cell's name as the selection. The first brand is preselected at construction. When the view for
 * position 0 is freshly inflated, the fragment's getCarSeriesByBrand is called with it.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.fragment.ItemSortFragment;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

// 品牌gridview
public class CarBrandAdapter extends BaseAdapter {

    Context context;
    private JSONArray brands;
    private ItemSortFragment fragment;
    private String selectedCarBrand;

    /**
     * brands must hold at least one object; with an empty array, optJSONObject(0) is null and
     * construction throws.
     */
    public CarBrandAdapter(Context context,JSONArray brands, ItemSortFragment fragment){
        this.context = context;
        this.brands = brands;
        this.fragment = fragment;
        // 首先修改一下所选车品牌
        selectedCarBrand = brands.optJSONObject(0).optString("bname");
    }

    @Override
    public int getCount() {
        return brands.length();
    }

    @Override
    public Object getItem(int position) {
        return brands.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View carBrand;
        if (convertView == null) {

            carBrand = LayoutInflater.from(context).inflate(R.layout.view_car_brand, parent, false);
            // Attached only when a cell is inflated. It reads the name from the tapped view rather
            // than from a captured position, so it stays correct after the cell is recycled. This
            // adapter does not redraw backgrounds itself after the selection changes.
            carBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.onClickCarBrand(view);
                    TextView brandName = (TextView) view.findViewById(R.id.brandName);
                    selectedCarBrand = brandName.getText().toString();
                }
            });
        }else {
            carBrand = convertView;
        }
        JSONObject brand = brands.optJSONObject(position);
        ImageView brandImage = (ImageView) carBrand.findViewById(R.id.brandImage);
        ImageLoader.getInstance().displayImage(brand.optString("imgpath"), brandImage, VolleyUtil.options);

        TextView brandName = (TextView) carBrand.findViewById(R.id.brandName);
        String bname = brand.optString("bname");
        brandName.setText(bname);

        TextView brandId = (TextView) carBrand.findViewById(R.id.brandId);
        // The brand id is carried in the cell's brandId text view alongside the name.
        brandId.setText(brand.optString("id"));

        // Selection is matched by name, so two brands with the same name would both be
        // highlighted.
        if (bname.equals(selectedCarBrand)) {
            carBrand.setBackground(context.getResources().getDrawable(R.drawable.car_classify_brand_selected));
        }else {
            carBrand.setBackground(context.getResources().getDrawable(R.drawable.car_classify_brand_unselect));
        }

        // A recycled view at position 0 does not trigger this call; only a newly inflated one
        // does.
        if (convertView == null && position == 0) {
            fragment.getCarSeriesByBrand(carBrand);
        }
        return carBrand;
    }


}
