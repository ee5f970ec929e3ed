/*
 * Shows the introduction as swipeable pages, one IntroduceFragment per entry of the intro_content
 * string array.
 */
package com.dravanex.videofacebook.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravanex.videofacebook.R;
import com.dravanex.videofacebook.fragment.IntroduceFragment;

/**
 * Pages through one IntroduceFragment per entry of intro_content.
 */
public class IntroduceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        // The array is read only for its length, and each fragment gets just its position, so
        // adding an entry to intro_content adds a page.
        final int count = getResources().getStringArray(R.array.intro_content).length;
        ViewPager viewPager = findViewById(R.id.viewPager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed
        // state; the pages beside it stop at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return IntroduceFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return count;
            }
        });
    }
}
