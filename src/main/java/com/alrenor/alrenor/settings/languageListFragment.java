/*
 * Shows the language list inside the host activity, reusing that activity's static done and back
 * views instead of its own toolbar. onCreateView inflates the layout, binds the list field through
 * ButterKnife, hides done, routes back to the activity's back handling, attaches a LanguageAdapter
 * and logs a page-view event.
 */
package com.alrenor.alrenor.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;

public class languageListFragment extends Fragment {

    @BindView(R.id.lan_list)
    ListView lvLanguages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_list, container, false);
        // Binding must happen before the adapter is set below, since lvLanguages stays null until
        // then.
        ButterKnife.bind(this, parentView);

        MainActivity.done.setVisibility(View.GONE);

        MainActivity.back.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                languageListFragment.this.getActivity().onBackPressed();
            }
        });

        // The adapter receives the list view itself as well as the activity.
        LanguageAdapter languageAdapter = new LanguageAdapter(getActivity(), lvLanguages);
        lvLanguages.setAdapter(languageAdapter);

        AppSpecificUtil.logEvent(getContext(), "view_languages_page", "View Lnaguages Page");

        return parentView;
    }
}
