/*
 * Builds a single shared set of faces from a text list in the app's assets. The constructor parses
 * each line and reads that face's icon and GIF files whole into memory, so every Emotion carries
 * its own bytes; getEmotionList hands out that same list. An IOException stops the parse and is
 * only printed, and the faces read before it stay in the list.
 */
package com.renletra.emotion;

import android.content.Context;
import android.content.res.AssetManager;

import com.renletra.model.Emotion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The emotion set, loaded once from assets/emotions/emotions.txt: one face a line, "code name
 * icon gif frameMillis", the icon and GIF files lying beside it.
 */
public class EmotionManager {

    /**
     * Prefix for the list file and for every asset file a line names.
     */
    private static final String DIR = "emotions/";

    /**
     * count() is size() under another name; SpanBuilder loops with it.
     */
    public static class EmotionList extends ArrayList<Emotion> {
        public int count() {
            return size();
        }
    }

    private static EmotionManager instance = null;

    private final EmotionList emotions = new EmotionList();

    private EmotionManager(Context context) {
        AssetManager assets = context.getApplicationContext().getAssets();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(DIR + "emotions.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming, then splitting on whitespace runs, turns "1  smile a.png a.gif 80"
                // into five fields; a blank line yields one field and is skipped.
                String[] fields = line.trim().split("\\s+");
                // Fields after the fifth are ignored.
                if (fields.length < 5 || fields[0].startsWith("#")) {
                    continue;
                }
                emotions.add(new Emotion(Integer.parseInt(fields[0]), fields[1], read(assets, fields[2]), read(assets, fields[3]),
                        Integer.parseInt(fields[4])));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] read(AssetManager assets, String name) throws IOException {
        InputStream in = assets.open(DIR + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns 0 or -1, growing the output as needed.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Synchronized so two first callers build one instance; only the first caller's context is
     * used, and later contexts are ignored.
     */
    public static synchronized EmotionManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionManager(context);
        }
        return instance;
    }

    public EmotionList getEmotionList() {
        return emotions;
    }
}
