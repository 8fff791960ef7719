/*
 * Renders one walkthrough slide. The i argument, from 1 to 3, picks an image, title, description
 * and background colour, which are then set on the inflated layout. The colours match those
 * WalkThroughActivity applies to the task bar for the same page. Any error while filling the views
 * is printed, and the view is still returned.
 */
package com.alrenor.alrenor.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenor.alrenor.R;
import com.squareup.picasso.Picasso;

public class WalkThroughFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View parentView = inflater.inflate(R.layout.fragment_walkthrough, container, false);
        ImageView iv = parentView.findViewById(R.id.pic);
        TextView tvTitle = parentView.findViewById(R.id.title);
        TextView tvTitleDesc = parentView.findViewById(R.id.desc);
        View rootView = parentView.findViewById(R.id.root_view);
        int imageId = 0;
        int titleId = 0;
        int descId = 0;
        int bgColor = 0;
        // The argument is set by WalkThroughActivity.walkthru; a value outside 1 to 3 leaves every
        // id at 0, and the exception this causes is caught below.
        switch (getArguments().getInt("i")) {
            case 1:
                imageId = R.drawable.walkthrough_img_1;
                titleId = R.string.create_memo;
                descId = R.string.create_memo_desc;
                bgColor = R.color.warm_grey;
                break;
            case 2:
                imageId = R.drawable.walkthrough_img_2;
                titleId = R.string.choose_ur_audience;
                descId = R.string.choose_ur_audience_desc;
                bgColor = R.color.aquamarine;
                break;
            case 3:
                imageId = R.drawable.walkthrough_img_3;
                titleId = R.string.find_ppl_u_kno;
                descId = R.string.find_ppl_u_kno_desc;
                bgColor = R.color.midnight;
                break;
        }
        try {
            // Picasso loads the drawable resource into the ImageView asynchronously.
            Picasso.with(getContext())
                    .load(imageId)
                    .into(iv);
            tvTitle.setText(getResources().getString(titleId));
            tvTitleDesc.setText(getResources().getString(descId));
            // ContextCompat.getColor resolves the colour resource on every API level.
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return parentView;
    }

}
