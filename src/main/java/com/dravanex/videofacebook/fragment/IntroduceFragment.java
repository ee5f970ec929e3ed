/*
 * Shows one page of the introduction. newInstance stores a page index in the arguments, onCreate
 * uses that index to pick an image resource from intro_image and a text from intro_content, and
 * onCreateView displays both. Both arrays must have an entry at that index.
 */
package com.dravanex.videofacebook.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dravanex.videofacebook.R;

public class IntroduceFragment extends Fragment {

    private int index = 0;
    private int idImage;
    private String contentStr;
    ImageView introImg;
    TextView introTxt;

    public IntroduceFragment() {
        // Required empty public constructor
    }

    public static IntroduceFragment newInstance(int index) {
        IntroduceFragment fragment = new IntroduceFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
        TypedArray imgs = getContext().getResources().obtainTypedArray(R.array.intro_image);
        // Falls back to -1 when the entry at this index is not a resource.
        idImage = imgs.getResourceId(index, -1);
        imgs.recycle();
        String[] contents = getContext().getResources().getStringArray(R.array.intro_content);
        contentStr = contents[index];
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the index back into the arguments so a recreated fragment shows the same page.
        getArguments().putInt("index", index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduce, container, false);
        introImg = view.findViewById(R.id.image);
        introTxt = view.findViewById(R.id.content);
        // skipMemoryCache keeps the decoded intro image out of Glide's memory cache.
        Glide.with(getContext()).load(idImage).skipMemoryCache(true).into(introImg);
        introTxt.setText(contentStr);
        return view;
    }
}
