/*
 * Resolves resources by name at run time. getId asks the app's Resources for the identifier of a
 * name and type in the app's own package, and each typed getter supplies its type string. The
 * value getters first resolve the id this way and then load the resource.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's resources by name (for code that is built without an R class of its own).
 * An unknown name gives id 0.
 */
public class S {

    /**
     * A name that is not found gives 0. getDrawable and getString then pass 0 to the resource
     * loader, which throws Resources.NotFoundException.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getIdsId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return StoveUtils.getColor(context, getColorId(context, name));
    }

    public static ColorStateList getColorStateList(Context context, String name) {
        return StoveUtils.getColorStateList(context, getColorId(context, name));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name));
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        int id = getStringId(context, name);
        // With no format arguments the plain getString is used, so a text such as "50%" comes back
        // as written instead of being formatted.
        return formatArgs.length == 0 ? context.getString(id) : context.getString(id, formatArgs);
    }
}
