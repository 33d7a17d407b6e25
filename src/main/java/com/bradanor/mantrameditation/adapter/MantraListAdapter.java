/*
 * Supplies one list row per entry of PublicClass.ListCat, each showing that entry's name in a font
 * loaded from app assets beside the image at the same index of PublicClass.ListImg. getView reuses
 * a recycled row when one is passed in and otherwise inflates a new one with the inflater the
 * constructor fetched. Both arrays are read at the same position, so ListImg must hold at least as
 * many entries as ListCat.
 */
package com.bradanor.mantrameditation.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mantrameditation.MantraActivity;
import com.bradanor.mantrameditation.R;
import com.bradanor.mantrameditation.utils.PublicClass;

public class MantraListAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter's constructor replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;

    public MantraListAdapter(Activity mainActivity) {
        this.activity = mainActivity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows ListCat alone; ListImg is indexed by the same positions.
        return PublicClass.ListCat.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_listview_item, null);

        TextView text = vi.findViewById(R.id.text);
        // The typeface is created from MantraActivity.cm's assets on every call, for recycled rows
        // too, so that context must be set before the list is drawn.
        Typeface customFont = Typeface.createFromAsset(MantraActivity.cm.getAssets(), "font/Carleton.ttf");
        text.setTypeface(customFont);
        ImageView image = vi.findViewById(R.id.image);
        image.setImageResource(PublicClass.ListImg[position]);
        text.setText(PublicClass.ListCat[position]);
        return vi;
    }

}
