/*
 * Static helpers that replace the content of a container view with a fragment and push a
 * back-stack entry named after the fragment's class, for both support and framework fragments. A
 * last helper sends a broadcast intent. Several variants read the top back-stack entry and skip
 * the transaction when it names the same class, so the same screen is not stacked twice in a row.
 * Transactions use commitAllowingStateLoss, so they do not throw after the activity has saved its
 * state, but such a change can be lost if the activity is later restored.
 */
package com.alrenor.alrenor.helper.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class FragmentUtl {

    public static void openFragment(Fragment fragment, FragmentActivity activity, int placeholder) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The container is made visible first, even when the transaction is then skipped.
        activity.findViewById(placeholder).setVisibility(View.VISIBLE);
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String fragementName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            // For example, with a back stack of [A, B], opening another B does nothing, while
            // opening A pushes a third entry.
            if (!fragementName.equals(fragment.getClass().getName())) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Every fragment added through this overload carries the same tag "test", and the
                // back-stack entry name is what records its class.
                ft.replace(placeholder, fragment, "test").addToBackStack(fragment.getClass().getName());
                ft.commitAllowingStateLoss();

            }
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(placeholder, fragment, "test").addToBackStack(fragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Follows the same flow as the support overload but through the activity's framework
     * FragmentManager, whose back stack is separate from the support one.
     */
    public static void openFragment(android.app.Fragment fragment, FragmentActivity activity, int placeholder) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        activity.findViewById(placeholder).setVisibility(View.VISIBLE);
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String fragementName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            if (!fragementName.equals(fragment.getClass().getName())) {
                android.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(placeholder, fragment, "test").addToBackStack(fragment.getClass().getName());
                ft.commitAllowingStateLoss();
            }
        } else {
            android.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(placeholder, fragment, "test").addToBackStack(fragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }

    }


    public static void openFragmentWithAnim(android.app.Fragment fragment, FragmentActivity activity, int placeholder, int animationUp, int animationDown, String tag) {
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        activity.findViewById(placeholder).setVisibility(View.VISIBLE);
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String fragementName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

            // Opening the class that is already on top returns early, leaving the container
            // visible but unchanged.
            if (fragementName.equals(fragment.getClass().getName())) return;

            android.app.FragmentTransaction ft = fragmentManager.beginTransaction();

            // The enter and exit animations apply only to this push, and the zero pop animations
            // mean going back is not animated.
            ft.setCustomAnimations(animationUp, animationDown, 0, 0)
                    .replace(placeholder, fragment, tag).addToBackStack(fragment.getClass().getName())
            ;
            ft.commitAllowingStateLoss();

        } else {
            // The first fragment on an empty back stack is added with no animation.
            android.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(placeholder, fragment, tag).addToBackStack(fragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Unlike the framework overload, this one neither checks the top entry for a duplicate nor
     * changes the container's visibility.
     */
    public static void openFragmentWithAnim(Fragment fragment, FragmentActivity activity, int placeholder, int animationUp, int animationDown, String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(animationUp, animationDown, 0, 0)
                    .replace(placeholder, fragment, tag).addToBackStack(fragment.getClass().getName())
            ;

            ft.commitAllowingStateLoss();

        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(placeholder, fragment, tag).addToBackStack(fragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }

    }

    public static void openFragmentWithAnim(Fragment fragment, FragmentActivity activity, int placeholder, int animationUp, int animationDown, int popUPAnimation, int popDownAnimation,String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The pop animations are passed here as well, so going back plays the caller's chosen
            // animations.
            ft.setCustomAnimations(animationUp, animationDown, popUPAnimation, popDownAnimation)
                    .replace(placeholder, fragment, tag).addToBackStack(fragment.getClass().getName())
            ;

            ft.commitAllowingStateLoss();

        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // On an empty back stack the caller's tag is not used, and the fragment gets the fixed
            // tag "test" and no animation.
            ft.replace(placeholder, fragment, "test").addToBackStack(fragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }

    }



    /**
     * Sends data as the extras of an implicit broadcast whose action is filter, so any receiver
     * registered for that action receives it.
     */
    public static void broadcast(Bundle data, String filter, Context context) {
        Intent i = new Intent(filter);
        i.putExtras(data);
        context.sendBroadcast(i);
    }


}
