/*
 * First page of the game picker. It has three tiles with labels in the Raleway font, and each tile
 * launches GameActivity with an int "game" extra of 1, 2 or 3. The host activity is finished right
 * after the launch, so leaving the game does not return to this picker. Games2 and Games3 use the
 * same view ids with higher game numbers.
 */
package com.telmeno.iceman.Fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmeno.iceman.GameActivity;
import com.telmeno.iceman.R;

public class Games1 extends Fragment implements View.OnClickListener{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_fragment_1, container, false);

        // The font is loaded from assets each time the view is created, and it is applied only to
        // the three labels.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "Raleway.ttf");

        LinearLayout ll_game1 = v.findViewById(R.id.ll_game1);
        LinearLayout ll_game2 = v.findViewById(R.id.ll_game2);
        LinearLayout ll_game3 = v.findViewById(R.id.ll_game3);

        TextView tv_game1 = v.findViewById(R.id.tv_game1);
        TextView tv_game2 = v.findViewById(R.id.tv_game2);
        TextView tv_game3 = v.findViewById(R.id.tv_game3);

        tv_game1.setTypeface(face);
        tv_game2.setTypeface(face);
        tv_game3.setTypeface(face);

        ll_game1.setOnClickListener(this);
        ll_game2.setOnClickListener(this);
        ll_game3.setOnClickListener(this);

        return v;
    }

    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.ll_game1:
                // On this page, the game number equals the tile position: the first tile gives 1
                // and the third gives 3.
                startActivity(new Intent(getActivity(), GameActivity.class).putExtra("game", 1));
                // Finishing the host removes the picker from the back stack once the game starts.
                getActivity().finish();
                break;
            case R.id.ll_game2:
                startActivity(new Intent(getActivity(), GameActivity.class).putExtra("game", 2));
                getActivity().finish();
                break;
            case R.id.ll_game3:
                startActivity(new Intent(getActivity(), GameActivity.class).putExtra("game", 3));
                getActivity().finish();
                break;
        }
    }
}
