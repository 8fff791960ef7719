/*
 * Shows the received, favorite and sent message lists as three tabs over a pager that supports
 * right-to-left layout. The tab titles, the font and an analytics event are set once when the view
 * is created. On resume it hides MainActivity's shared back and done views and sets the title, and
 * on detach it drops its child fragment manager through reflection.
 */
package com.alrenor.alrenor.messages;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.RtlViewPager;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.helper.CustomPageAdapter;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.UiUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

/**
 * Message tabs fragment
 */
public class MessageTabsFragment extends Fragment {
    @BindView(R.id.tabs)
    TabLayout tabLayout;

    @BindView(R.id.viewpager)
    RtlViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_messages, container, false);

        ButterKnife.bind(this, view);


        if (isAdded() == true) {
            // The order of this list sets the page positions 0, 1 and 2, which the tab titles
            // below must match.
            List<Fragment> fragments = new Vector<>();
            fragments.add(Fragment.instantiate(getActivity(), ReceivedMessageFragment.class.getName()));
            fragments.add(Fragment.instantiate(getActivity(), FavoriteMessageFragment.class.getName()));
            fragments.add(Fragment.instantiate(getActivity(), SentMessageFragment.class.getName()));

            CustomPageAdapter pageAdapter = new CustomPageAdapter(getActivity(), getChildFragmentManager(), fragments);
            pager.setAdapter(pageAdapter);
            // setupWithViewPager creates the tabs from the adapter, so getTabAt only returns them
            // after this call.
            tabLayout.setupWithViewPager(pager);
            pager.setCurrentItem(0);

            tabLayout.getTabAt(0).setText(getResources().getString(R.string.received));
            tabLayout.getTabAt(1).setText(getResources().getString(R.string.favorite));
            tabLayout.getTabAt(2).setText(getResources().getString(R.string.sent));
            // With three pages, a limit of 2 keeps both pages that are not shown alive, so
            // switching tabs does not rebuild them.
            pager.setOffscreenPageLimit(2);

            AppSpecificUtil.logEvent(getContext(), "view_messages_page", "View messages Page");
            // Runs after the titles are set, since it changes the tabs' existing TextViews.
            UiUtil.changeTabsFont(getActivity(),tabLayout, "Cairo-Regular.ttf");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are static views owned by MainActivity and shared by every screen, so each screen
        // sets them again on resume.
        MainActivity.back.setVisibility(View.GONE);
        MainActivity.done.setVisibility(View.GONE);
        MainActivity.title.setText(getResources().getString(R.string.messages));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Sets the support Fragment's private mChildFragmentManager field to null through
            // reflection. If the field is absent or cannot be accessed, the exception is ignored
            // and nothing changes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }
}
