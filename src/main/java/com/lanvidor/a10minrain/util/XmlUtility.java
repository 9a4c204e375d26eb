/*
 * Builds the list of rain assets by walking the bundled rain XML resource with a pull parser. A
 * rain start tag opens a new asset, taking its key from the attribute and its display name from
 * the string resource named "rain" plus that key. The following text event supplies the lowercased
 * link and appends the asset.
 */
package com.lanvidor.a10minrain.util;

import android.content.Context;
import android.util.Log;

import com.lanvidor.a10minrain.R;
import com.lanvidor.a10minrain.entitiy.RainAsset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtility {

    public static List<RainAsset> readList(Context context) {
        try {
            List<RainAsset> list = new ArrayList<>();
            RainAsset rainAsset = null;
            XmlPullParser parser = context.getResources().getXml(R.xml.rain);

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, so name is only compared inside the start-tag
                // branch.
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("rain")) {
                            rainAsset = new RainAsset();
                            String key = parser.getAttributeValue(null, "key");
                            // For example, key "3" resolves the string resource field rain3
                            // through reflection.
                            rainAsset.setName(context.getString(ResUtil.getResId("rain" + key, R.string.class)));
                            rainAsset.setKey(key);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // The text of a rain element is its link; the asset is complete here
                        rainAsset.setLink(parser.getText().toLowerCase());
                        list.add(rainAsset);
                        break;
                }
                event = parser.next();
            }

            return list;

        } catch (IOException | XmlPullParserException e) {
            Log.e("Read error", "error", e);
            // Callers receive null here, not an empty list.
            return null;
        }
    }
}
