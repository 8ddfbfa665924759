/*
 * Supplies the category names of a Spinner from a plain string array, with one layout for the
 * closed spinner and another for its dropdown rows.
 */
package com.hn.TigoSafety.butonpanico.HSEFiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hn.TigoSafety.butonpanico.R;

public class AdapterSpinnerHSE extends BaseAdapter {

    Context context;
    String[] categories;
    LayoutInflater inflater;

    public AdapterSpinnerHSE(Context applicationContext, String[] categories) {
        this.context = applicationContext;
        this.categories = categories;
        this.inflater = LayoutInflater.from(applicationContext);
    }

    public int getCount() {
        return categories.length;
    }

    public Object getItem(int i) {
        return categories[i];
    }

    /**
     * The row id is simply the position, since the array has no other key.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * The passed view is replaced by a freshly inflated spinner_hse row, which shows the name at
     * index i.
     */
    public View getView(int i, View view, ViewGroup viewgroup) {
        view = inflater.inflate(R.layout.spinner_hse, null);
        TextView categoryName = (TextView) view.findViewById(R.id.txtSpinner);
        categoryName.setText(categories[i]);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows use spinner_hse_drow but must also contain txtSpinner, since the same id
        // is looked up in both layouts.
        View view = inflater.inflate(R.layout.spinner_hse_drow, null);
        TextView categoryName = (TextView) view.findViewById(R.id.txtSpinner);
        categoryName.setText(categories[position]);
        return view;
    }
}
