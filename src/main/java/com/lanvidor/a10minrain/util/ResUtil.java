package com.lanvidor.a10minrain.util;

import com.lanvidor.a10minrain.R;

import java.lang.reflect.Field;

public class ResUtil {

    public static int getRainDrawable(String key) {
        /*
          Use reflection for getting resource value from resource folder
         */
        return getResId(key, R.drawable.class);
    }

    public static int getRainSound(String key) {
        /*
          Use reflection for getting resource value from resource folder
         */
        return getResId(key, R.raw.class);
    }

    /**
     * Resource names map to fields of the given generated R class, so resName must match exactly.
     */
    public static int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            // Any lookup failure is logged and gives -1.
            e.printStackTrace();
            return -1;
        }
    }
}
