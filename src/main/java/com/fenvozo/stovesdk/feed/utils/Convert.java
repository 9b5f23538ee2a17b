/*
 * Copies Bundle entries onto a model object by reflection, matching each key against the model's
 * public method names with case ignored.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.os.Bundle;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.lang.reflect.Method;
import java.util.List;

public class Convert {
    public static void BundleToModel(Object model, Bundle bundle) {
        Method[] Methods = model.getClass().getMethods();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            for (Method mthd : Methods) {
                try {
                    if (value instanceof Bundle) {
                        // A nested Bundle is copied into the object returned by each method whose
                        // name equals the key once every "get" is removed. There is no break here,
                        // so every matching getter is used.
                        if (mthd.getName().replaceAll("get", "").equalsIgnoreCase(key)) {
                            Object containerObj = mthd.invoke(model, new Object[0]);
                            BundleToModel(containerObj, (Bundle) value);
                        }
                    } else if (value instanceof List) {
                        // list values are not mapped
                        for (Object bundleItem : (List) value) {
                        }
                    } else {
                        // Every "set" is removed before comparing, so key "nickname" calls
                        // setNickName. A rejected argument type is logged, and the loop tries the
                        // next method.
                        if (mthd.getName().replaceAll("set", "").equalsIgnoreCase(key)) {
                            mthd.invoke(model, value);
                            break;
                        }
                    }
                } catch (Exception e) {
                    StoveLogger.w("Convert", e.getMessage(), e);
                }
            }
        }
    }
}
