package com.renletra.model;

/**
 * One face of the emotion set: its code, its name, the icon shown in the face grid and in the
 * text, and the GIF played in the large preview (frameMillis: milliseconds a preview frame lasts).
 */
public class Emotion {

    public static class Icon {
        public byte[] data;
    }

    public int code;
    public String name;
    public byte[] gifData;
    public int frameMillis;

    private final Icon icon = new Icon();

    public Emotion(int code, String name, byte[] iconData, byte[] gifData, int frameMillis) {
        this.code = code;
        this.name = name;
        this.icon.data = iconData;
        this.gifData = gifData;
        this.frameMillis = frameMillis;
    }

    public Icon getIcon() {
        return icon;
    }
}
