/*
 * A list adapter shows the language names from R.array.languages and ticks the row whose code in
 * R.array.languageAlias equals the "lang" value in DataCenter. Tapping a row moves the tick to it,
 * saves its code under "lang" and shows a restart confirmation. Confirming clears "tempLang", sets
 * the service token again from the stored session, and restarts through SplashScreenActivity.
 * Cancelling stores the device language under "tempLang". The adapter keeps the hosting ListView
 * so it can find the previously ticked row's view and hide its tick.
 */
package com.alrenor.alrenor.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.user.UserSession;
import com.alrenor.alrenor.common.ConfirmDialog;
import com.alrenor.alrenor.common.SplashScreenActivity;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.OnOneOffClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LanguageAdapter extends ArrayAdapter<String> {


    private Activity activity;
    private ArrayList<String> languageList;
    /**
     * These language codes are matched by index to languageList. The two resource arrays must be
     * the same length and in the same order, or a row shows one language and stores another's
     * code.
     */
    private ArrayList<String> langAlias;
    private String selectedLang;
    /**
     * Adapter position of the ticked row. It stays -1 until getView binds the row whose code
     * equals selectedLang.
     */
    private int selectedLangPosition;
    private ListView listView;
    private ConfirmDialog confirmDialog;

    public LanguageAdapter(Activity activity, ListView listView){
        super(activity,0);
        this.activity=activity;
        this.listView=listView;
        String[]lanList=activity.getResources().getStringArray(R.array.languages);
        languageList=new ArrayList<>(Arrays.asList(lanList));
        String []langAliasArray=activity.getResources().getStringArray(R.array.languageAlias);
        langAlias=new ArrayList<>(Arrays.asList(langAliasArray));
        selectedLang=(String)DataCenter.getInstance().get("lang");
        selectedLangPosition=-1;
    }


    @Override
    public int getCount() {
        return languageList.size();
    }

    @Override
    public String getItem(int i) {
        return languageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0, so the list has no stable ids.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view==null){
            LayoutInflater inflater=(LayoutInflater)activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=inflater.inflate(R.layout.helper_lang_item,null);
        }
        // A fresh dialog is built on every getView call and replaces the field, so a tap shows the
        // one made for the last bound row. Its callbacks do not use the position, so any of them
        // behaves the same.
        confirmDialog=new ConfirmDialog(activity, activity.getResources().
                getString(R.string.confirm_lang_restart), new ConfirmDialog.OnConfirmDeleteListener() {
            @Override
            public void onConfirmDelete() {
                // The token is set again from the stored session and "tempLang" is cleared before
                // the app restarts through SplashScreenActivity.
                DataCenter.getInstance().save("","tempLang");
                UserSession userSession=(UserSession)DataCenter.getInstance().getUserSession();
                AlrenorService.getInstance().setToken(userSession.getTokenType()+" "+userSession.getAccessToken());
                Intent i=new Intent(activity, SplashScreenActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.finish();
                activity.startActivity(i);
            }
        }, new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelClicked() {
                confirmDialog.cancel();
                // Cancelling stores the device language under "tempLang" but leaves the newly
                // saved "lang" in place.
                DataCenter.getInstance().save(Locale.getDefault().getLanguage(),"tempLang");
            }
        });

        TextView name=view.findViewById(R.id.lan_title);
        final View check=view.findViewById(R.id.check);

        // Both branches set the tick because rows are recycled and may still show a previous row's
        // state. A null selectedLang matches no row.
        if (langAlias.get(position).equals(selectedLang)) {
            selectedLangPosition=position;
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }

        name.setText(languageList.get(position));
        view.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                try {
                    // The ticked row's child index counts from the first visible row. When no row
                    // is ticked (-1) or it is off screen, there is no tick to hide. Should anything
                    // else be null, the catch path resets "lang" to the device language and offers
                    // a restart into MainActivity.
                    View ticked = listView.getChildAt(selectedLangPosition - listView.getFirstVisiblePosition());
                    // For example, ticked position 5 with row 3 first on screen gives child index
                    // 2. getChildAt returns null for an index outside its children, such as -1.
                    if (ticked != null) {
                        ticked.findViewById(R.id.check).setVisibility(View.INVISIBLE);
                    }
                    selectedLangPosition=position;
                    selectedLang=langAlias.get(position);
                    check.setVisibility(View.VISIBLE);
                    // "lang" is written here, before the user answers the restart dialog.
                    DataCenter.getInstance().save(langAlias.get(position),"lang");
                    confirmDialog.show();
                }catch (NullPointerException e){
                    DataCenter.getInstance().save(Locale.getDefault().getLanguage(),"lang");
                    // The error dialog replaces the field, so it stays the one shown on tap until
                    // the next getView call rebuilds the restart dialog.
                    confirmDialog=new ConfirmDialog(getContext(),
                            activity.getResources().getString(R.string.error_default_language),
                            new ConfirmDialog.OnConfirmDeleteListener() {
                        @Override
                        public void onConfirmDelete() {
                            confirmDialog.dismiss();
                            Intent i=new Intent(activity, MainActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes every activity of the task
                            // and starts MainActivity as the only one.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    });
                    confirmDialog.show();
                }
            }
        });



        return view;
    }
}
