/*
 * Supplies a wheel widget with slot item views. Each view is an image whose drawable resource ID
 * comes from the list at the matching index, sized to a fixed height given by the caller.
 */
package com.telmeno.iceman.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmeno.iceman.R;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class GameAdapter extends AbstractWheelAdapter{
    private Context mContext;
    private ArrayList<Integer> list = null;
    private LayoutInflater lInflater = null;
    private int MaxNum;
    private int height;

    public GameAdapter(Context context, ArrayList<Integer> list, int height) {
        mContext = context;
        this.list = list;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The count is taken once here, so entries added to or removed from the list later do not
        // change what getItemsCount reports.
        MaxNum = list.size();
        this.height = height;
    }

    // Inflates a fresh slot item of the configured height showing the drawable at index
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // The convertView passed in is ignored and a new view is inflated on every call;
        // attachToRoot false leaves attaching it to the wheel.
        convertView = lInflater.inflate(R.layout.slot_item, parent, false);
        // The cast requires the parent to produce LinearLayout.LayoutParams for the inflated root,
        // otherwise it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.getLayoutParams();
        params.height = height;
        convertView.setLayoutParams(params);

        ImageView image = convertView.findViewById(R.id.image);
        // Each list entry is a drawable resource ID, resolved through the adapter's context.
        image.setImageDrawable(ContextCompat.getDrawable(mContext, list.get(index)));

        return convertView;
    }

    // Returns items count
    @Override
    public int getItemsCount() {
        return MaxNum;
    }
}
