/*
 * Static helpers for Android UI and intents: array and list copying, typed view lookup, showing
 * and hiding the soft keyboard, fragment navigation driven by NavigateOption, and building email
 * and store-page intents. No method keeps state between calls. The keyboard helpers print and
 * swallow failures, while the others let exceptions reach the caller.
 */
package com.meltanex.v2xpressapi.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meltanex.v2xpressapi.data.NavigateOption;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Copies into a new ArrayList in array order; an empty array gives an empty list and a null
     * array throws NullPointerException.
     */
    public static <T> List<T> fromArrayToList(T[] array)
    {
        List<T> data = new ArrayList<T>();
        for(T t : array) data.add(t);
        return data;
    }

    /**
     * Fills the caller's array in place and returns it. array needs at least list.size() slots,
     * or ArrayIndexOutOfBoundsException is thrown. Slots past the list size are left as they were.
     */
    public static <T> T[] fromListToArray(List<T> list, T[] array)
    {
        for(int i=0;i<list.size();i++) array[i] = list.get(i);
        return array;
    }

    ///////////////////  get view using View    ///////////////////////
    public static<T extends View> T getView(View v, int id, Class<T> type)
    {
        // Class.cast throws ClassCastException when the found view is not a T, and passes a null
        // result (id not found) through as null.
        return type.cast(v.findViewById(id));
    }

    ///////////////////  get view using Activity    ///////////////////////
    public static<T extends View> T getView(Activity c, int id, Class<T> type)
    {
        return type.cast(c.findViewById(id));
    }


    public static void showInputPanel(Context c,View v)
    {
        try {
            InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard as a soft request rather than a forced one; any
            // failure here is printed and ignored.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void hideInputPanel(Context c,View v)
    {
        try {
            InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding works through the window token of the given view, so that view must be
            // attached; flags 0 adds no extra hide conditions.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void navigate(FragmentManager fm, NavigateOption op, int to, Fragment fragment)
    {
        FragmentTransaction t = fm.beginTransaction();
        switch (op)
        {
            case Add:
                t.add(to,fragment);
                break;

            case Replace:
                // Replace removes the fragments already in container to before adding this one.
                t.replace(to,fragment);
                break;

            case AddToBackStack:
                t.add(to, fragment);
                // The back-stack entry is named by Class.toString, so a fragment of class Foo in
                // package p is recorded as "class p.Foo".
                t.addToBackStack(fragment.getClass().toString());
                break;
        }
        // commit schedules the transaction rather than running it immediately.
        t.commit();
    }


    public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null cc still yields a one-element array holding null.
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        // The message/rfc822 type narrows chooser targets to email apps.
        intent.setType("message/rfc822");
        return intent;
    }

    public static Intent openAppIntent(String packageName)
    {
        // The package name is appended unencoded to the market details URI.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
