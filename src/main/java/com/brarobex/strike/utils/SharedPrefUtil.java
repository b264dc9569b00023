/*
 * Returns the app's private preferences file named "sharedPref", keeping the last one fetched in a
 * static field.
 */
package com.brarobex.strike.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

    static SharedPreferences sharedPreferences;
    public static SharedPreferences getSharedPref(Context context){
        // It is fetched again on every call, so the field only holds the most recent result.
        sharedPreferences = context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

}
