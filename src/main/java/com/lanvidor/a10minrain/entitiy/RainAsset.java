/*
 * A plain mutable holder for one sound entry: a key, a link holding a raw resource name such as
 * "light_rain", a display name, and a playing flag.
 */
package com.lanvidor.a10minrain.entitiy;

/**
 * One playlist entry read from res/xml/rain.xml. The list rows show it through toString, so that
 * gives the display name.
 */
public class RainAsset {

    private String name;

    private String key;

    private String link;

    /**
     * False until set, so every freshly loaded entry starts as not playing.
     */
    private boolean playing;

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public String toString() {
        // Name has no getter, so this is its only reader, and it returns null until setName is
        // called.
        return name;
    }
}
