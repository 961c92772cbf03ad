/*
 * Holds a shareable message made of a title, a description, JPEG thumbnail bytes and one pluggable
 * media object, and moves it through an Android Bundle. Builder.toBundle writes the common fields
 * and the media object's class name, then lets the object serialize its own fields into the same
 * Bundle. formBundle reads them back, loads that class by name, creates it and calls unserialize.
 * checkArgs validates sizes and presence before sending and leaves the final check to the media
 * object, and getType reports the media object's code, or TYPE_UNKNOWN without one.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.zm.authsdk.config.SdkInfo;
import com.zallarix.zm.authsdk.util.SdkLog;

import java.io.ByteArrayOutputStream;

public final class ZMMediaMessage {
    public static final int DESCRIPTION_LENGTH_LIMIT = 1024;
    public static final int THUMB_LENGTH_LIMIT = 32768;
    public static final int TITLE_LENGTH_LIMIT = 512;
    public String description;
    public IMediaObject mediaObject;
    public byte[] thumbData;
    public String title;

    /**
     * Contract for media payloads: type returns one of the codes below, serialize and unserialize
     * share the message's Bundle, and an implementation needs an accessible no-argument
     * constructor so formBundle can rebuild it.
     */
    public interface IMediaObject {
        public static final int TYPE_APPBRAND = 33;
        public static final int TYPE_APPDATA = 7;
        public static final int TYPE_CARD_SHARE = 16;
        public static final int TYPE_DESIGNER_SHARED = 25;
        public static final int TYPE_DEVICE_ACCESS = 12;
        public static final int TYPE_EMOJI = 8;
        public static final int TYPE_EMOJILIST_SHARED = 27;
        public static final int TYPE_EMOTICON_GIFT = 11;
        public static final int TYPE_EMOTICON_SHARED = 15;
        public static final int TYPE_EMOTIONLIST_SHARED = 26;
        public static final int TYPE_FILE = 6;
        public static final int TYPE_GAME_VIDEO_FILE = 39;
        public static final int TYPE_GIFTCARD = 34;
        public static final int TYPE_IMAGE = 2;
        public static final int TYPE_LOCATION = 30;
        public static final int TYPE_LOCATION_SHARE = 17;
        public static final int TYPE_MALL_PRODUCT = 13;
        public static final int TYPE_MUSIC = 3;
        public static final int TYPE_NOTE = 24;
        public static final int TYPE_OLD_TV = 14;
        public static final int TYPE_OPENSDK_APPBRAND = 36;
        public static final int TYPE_PRODUCT = 10;
        public static final int TYPE_RECORD = 19;
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_TV = 20;
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_URL = 5;
        public static final int TYPE_VIDEO = 4;
        public static final int TYPE_VIDEO_FILE = 38;

        boolean checkArgs();

        void serialize(Bundle bundle);

        int type();

        void unserialize(Bundle bundle);
    }

    public static class Builder {
        public static final String KEY_IDENTIFIER = "";
        private static final String KEY_DESCRIPTION = "";
        private static final String KEY_SDK_VER = "";
        private static final String KEY_THUMDATA = "";
        private static final String KEY_TITLE = "";

        public static ZMMediaMessage formBundle(Bundle bundle) {
            ZMMediaMessage msg = new ZMMediaMessage();
            msg.sdkVer = bundle.getInt("");
            msg.title = bundle.getString("");
            msg.description = bundle.getString("");
            msg.thumbData = bundle.getByteArray("");
            String className = bundle.getString("");
            if (!TextUtils.isEmpty(className)) {
                try {
                    // The class is loaded with initialize set to false, and asSubclass throws
                    // ClassCastException for a name that is not an IMediaObject, which the catch
                    // below handles like any other failure.
                    Class<? extends IMediaObject> mediaClass = Class.forName(className, false, ZMMediaMessage.class.getClassLoader()).asSubclass(IMediaObject.class);
                    msg.mediaObject = mediaClass.newInstance();
                    msg.mediaObject.unserialize(bundle);
                } catch (Exception e) {
                    // Any failure leaves mediaObject null and still returns the message, so a
                    // later checkArgs on it fails; SdkLog.printError has an empty body, so nothing
                    // is output.
                    SdkLog.printError("ZMMediaMessage formBundle get media object from bundle failed: unknown ident " + className + "" + e.getMessage());
                }
            }
            return msg;
        }

        public static Bundle toBundle(ZMMediaMessage msg) {
            Bundle bundle = new Bundle();
            bundle.putInt("", msg.sdkVer);
            bundle.putString("", msg.title);
            bundle.putString("", msg.description);
            bundle.putByteArray("", msg.thumbData);
            if (msg.mediaObject != null) {
                bundle.putString("", msg.mediaObject.getClass().getName());
                msg.mediaObject.serialize(bundle);
            }
            return bundle;
        }
    }

    public int sdkVer;

    public ZMMediaMessage() {
        this(null);
    }

    public ZMMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
        // formBundle overwrites this default with the version stored in the Bundle.
        this.sdkVer = SdkInfo.sdkVersion;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: a URL message needs a thumbnail,
     * thumbData may be at most 32768 bytes, title at most 512 and description at most 1024
     * String.length() units, and mediaObject must be set. A 32768-byte thumbnail passes and one of
     * 32769 bytes fails. With no mediaObject getType is TYPE_UNKNOWN, so the URL test is skipped
     * and the null test rejects it.
     */
    final boolean checkArgs() {
        if (getType() == IMediaObject.TYPE_URL && this.thumbData == null) {
            SdkLog.printError("ZMMediaMessage checkArgs fail thumbData should not be null");
            return false;
        } else if (this.thumbData != null && this.thumbData.length > THUMB_LENGTH_LIMIT) {
            SdkLog.printError("ZMMediaMessage checkArgs fail thumbData should not over 32k");
            return false;
        } else if (this.title != null && this.title.length() > TITLE_LENGTH_LIMIT) {
            SdkLog.printError("ZMMediaMessage checkArgs fail title should not over 512byte");
            return false;
        } else if (this.description != null && this.description.length() > DESCRIPTION_LENGTH_LIMIT) {
            SdkLog.printError("ZMMediaMessage checkArgs fail description should not over 1024byte");
            return false;
        } else if (this.mediaObject == null) {
            SdkLog.printError("ZMMediaMessage checkArgs fail mediaObject should not be null");
            return false;
        } else {
            return this.mediaObject.checkArgs();
        }
    }

    public final int getType() {
        if (this.mediaObject == null) {
            return IMediaObject.TYPE_UNKNOWN;
        }
        return this.mediaObject.type();
    }

    public final void setThumbImage(Bitmap thumbImage) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 85; a null bitmap throws before thumbData is assigned,
            // so any earlier value is kept and the exception is only logged.
            thumbImage.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            this.thumbData = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            SdkLog.printError("ZMMediaMessage setThumbImage exception:" + e.getMessage());
        }
    }
}
