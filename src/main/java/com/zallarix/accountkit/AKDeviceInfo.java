package com.zallarix.accountkit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Account Kit
 *
 */
public class AKDeviceInfo
{

    /**
     * Action of the broadcast sent after each download attempt; APP_PACKET_NAME, CODE and MSG are
     * the keys of its extras.
     */
    public static final String ACTION_INFO_GOT   = "com.zallarix.akdeviceinfo.ACTION_INFO_GOT";

    public static final String APP_PACKET_NAME      = "apppacket";
    public static final String CODE      = "code";
    public static final String MSG       = "msg";

    private static final int    CODE_SUCCESS    = 0;
    /**
     * Sentinel code a Response keeps when no body was parsed; httpGet retries while it sees this
     * value.
     */
    private static final int    INIT_CODE       = -1000000;

    private static String DefKeyString = "";

    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    static final int TIME_OUT = 12000;
    /**
     * Total number of attempts in httpGet, not extra retries after the first.
     */
    static final int RETRY_COUNT = 2;

    private static final String FILE_NAME = "accountkit.properties";
    /**
     * Property name looked up in the assets file to override the default service URL.
     */
    private static final String KEY = "url";

    private static final String URL = "http://mobile.pf.example/func/iface_user_r.aspx?act=ios_getidentifier";
    private static final String ALGORITHM = "DES";
    private static final String CHAR_SET = "utf-8";

    /**
     * Splits a server reply into its numeric code and its encrypted payload.
     */
    private static final String separator = ",";
    private static final String ERROR = "";

    private static final String MSG_INIT_ERROR = "";

    /**
     * Logical storage key of the identifier; like every key, it is hashed before it reaches a
     * store.
     */
    private static final String KEY_IDENTIFIER = "com.zallarix.akdeviceinfo";
    private static final String PREFS_NAME = "EnginePrefsFile";

    private static final String CIPHER_CBC_ALGORITHM = "DES/CBC/PKCS5Padding";
    private static final String CIPHER_ECB_ALGORITHM = "DES/ECB/PKCS5Padding";

    /**
     * Key and IV for all stored values, set by setKeyConfig. A null IV switches storage to ECB
     * mode, and any non-null IV selects CBC.
     */
    private static String KeyString = "";
    private static String IvString = "";

    /**
     * When set by setURL, takes precedence over both the assets property and the default URL.
     */
    private static String NEW_URL = null;


    private static final String CERT1 = "";

    private static final String CERT2 = "";

    /**
     * Renders each byte as two uppercase hex digits, padding values below 0x10 with a leading
     * zero; for example, bytes 0x0A and 0xFF give "0AFF".
     */
    private static String byte2hex(byte[] b)
    {
        String hs = "";

        for (int n = 0; n < b.length; n++)
        {
            String stmp = (Integer.toHexString(b[n] & 0XFF));

            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }

        return hs.toUpperCase();
    }

    /**
     * A null IV selects DES in ECB mode, and any other IV selects CBC; both use PKCS5 padding. Any
     * failure, including a bad key or IV, is logged and yields null rather than throwing.
     */
    private static byte[] cipherDoFinal(byte[] data, int mode, String deKey, String deIv)
    {
        byte[] b = null;

        try
        {
            Cipher cipher;
            if (null == deIv)
            {
                cipher = Cipher.getInstance(CIPHER_ECB_ALGORITHM);
                cipher.init(mode, getKey(deKey));
            }
            else
            {
                cipher = Cipher.getInstance(CIPHER_CBC_ALGORITHM);
                cipher.init(mode, getKey(deKey), getIv(deIv));
            }

            b = cipher.doFinal(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Empty or null values are left out of the URL entirely. Otherwise the value is URL-encoded
     * first, then encrypted in ECB mode with DefKeyString and hex-encoded. For example, "a b"
     * becomes "a+b": its 3 bytes pad to one 8-byte DES block, which gives 16 hex characters.
     */
    private static String createParam(String key, String value)
    {
        if (null == value || value.equals(""))
            return "";

        return "&" + key + "=" + getDesEncString(URLEncoder.encode(value));
    }

    private static SSLSocketFactory createSSLSocketFactory() throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        // Loading with null creates an empty in-memory store, so the resulting trust manager knows
        // only the certificates added below.
        KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        localTrustStore.load(null, null);

        CertificateFactory localCertificateFactory = CertificateFactory.getInstance("");
        Certificate cer;

        InputStream in = new ByteArrayInputStream(CERT1.getBytes());
        try
        {
            cer =  localCertificateFactory.generateCertificate(in);
        }
        finally
        {
            in.close();
        }
        localTrustStore.setCertificateEntry("", cer);

        in = new ByteArrayInputStream(CERT2.getBytes());
        try
        {
            cer =  localCertificateFactory.generateCertificate(in);
        }
        finally
        {
            in.close();
        }
        localTrustStore.setCertificateEntry("", cer);

        // Trust decisions for the returned factory come solely from the local store built above,
        // not from the platform's default trust anchors.
        TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        localTrustManagerFactory.init(localTrustStore);
        SSLContext localSSLContext = SSLContext.getInstance("TLS");
        localSSLContext.init(null, localTrustManagerFactory.getTrustManagers(), null);
        return localSSLContext.getSocketFactory();
    }

    /**
     * Returns at once; the result arrives only through the ACTION_INFO_GOT broadcast, which is
     * sent on both success and failure. The identifier is saved only when the reply code is
     * CODE_SUCCESS. Any exception is reported with code -1.
     */
    public static void downloadIdentifier(final Context context)
    {
        new Thread()
        {
            public void run()
            {
                Response r;
                try
                {
                    r = httpGet(getPropertiesURL(context));
                    if (r.code == CODE_SUCCESS)
                    {
                        saveIdentifier(context, r.msg);
                    }

                    sendBroadcast(context, r.code, r.msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    sendBroadcast(context, -1, ERROR);
                }
            }
        }.start();
    }

    /**
     * Returns null when the URL is malformed, the connection cannot be opened, or reading fails;
     * otherwise it returns the whole body parsed as a Response.
     */
    private static Response get(String urlStr)
    {
        URL url;
        try
        {
            url = new URL(urlStr);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return null;
        }

        HttpURLConnection conn;
        try
        {
            conn = (HttpURLConnection) url.openConnection();
            // HTTPS connections get a socket factory built from the embedded certificates; an
            // IOException while building it takes the outer catch and ends the request with null.
            if (conn instanceof HttpsURLConnection)
            {
                try
                {
                    ((HttpsURLConnection)conn).setSSLSocketFactory(createSSLSocketFactory());
                }
                catch (KeyManagementException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchAlgorithmException e)
                {
                    e.printStackTrace();
                }
                catch (CertificateException e)
                {
                    e.printStackTrace();
                }
                catch (KeyStoreException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setUseCaches(false);

        BufferedReader reader = null;
        try
        {
            conn.connect();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHAR_SET));

            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are concatenated without separators, so a multi-line body is parsed as one
            // string.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }

            return new Response(sb.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != reader)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // Runs on every path after connecting, so the connection is released even when reading
            // fails.
            conn.disconnect();
        }

        return null;
    }

    private static byte[] getBytes(String s)
    {
        byte[] b = null;

        try
        {
            b = s.getBytes(CHAR_SET);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return b;
    }

    private static byte[] getDesDeCode(byte[] data, String deKey, String deIv)
    {
        return cipherDoFinal(data, Cipher.DECRYPT_MODE, deKey, deIv);
    }

    /**
     * Uses DefKeyString in ECB mode, matching the encryption used by createParam; replies from the
     * server are decrypted this way.
     */
    private static String getDesDecString(String s)
    {
        return getDesDecString(s, DefKeyString, null);
    }

    /**
     * Expects the uppercase or lowercase hex form produced by byte2hex. Any failure, such as an
     * odd-length string or bad padding, is logged and returns null, and a null input also returns
     * null.
     */
    private static String getDesDecString(String s, String deKey, String deIv)
    {
        String d = null;

        if (null != s)
        {
            try
            {
                byte[] h = hex2byte(getBytes(s));
                byte[] b = getDesDeCode(h, deKey, deIv);
                d = getString(b);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return d;
    }

    private static byte[] getDesEnCode(byte[] data, String deKey, String deIv)
    {
        return cipherDoFinal(data, Cipher.ENCRYPT_MODE, deKey, deIv);
    }

    private static String getDesEncString(String s)
    {
        return getDesEncString(s, DefKeyString, null);
    }

    /**
     * Returns the uppercase hex of the ciphertext, or null when the input is null or encryption
     * fails.
     */
    private static String getDesEncString(String s, String deKey, String deIv)
    {
        String t = null;

        if (null != s)
        {
            try
            {
                byte[] b = getBytes(s);
                b = getDesEnCode(b, deKey, deIv);

                t = byte2hex(b);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return t;
    }

    /**
     * Joins ANDROID_ID and Build.SERIAL with an underscore, giving "<androidId>_<serial>".
     */
    private static String getDeviceId(Context context)
    {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        return android_id + "_" + serial;
    }

    public static String getIdentifier(Context context)
    {
        return loadIdentifier(context);
    }

    /**
     * DES in CBC mode needs an 8-byte IV; with any other length, the cipher's init fails and
     * cipherDoFinal returns null.
     */
    private static AlgorithmParameterSpec getIv(String deIv)
    {
        AlgorithmParameterSpec iv = null;

        try
        {
            iv = new IvParameterSpec(getBytes(deIv));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return iv;
    }

    /**
     * DESKeySpec reads the first 8 bytes of the UTF-8 key and throws if there are fewer; that
     * error is logged and null is returned.
     */
    private static Key getKey(String s)
    {
        Key key = null;

        try
        {
            DESKeySpec dks = new DESKeySpec(getBytes(s));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            key = keyFactory.generateSecret(dks);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * when there is none or when the interfaces cannot be listed.
     */
    private static String getLocalIpv4Address()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface
                        .getInetAddresses(); enumIpAddress.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address))
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            System.out.println("WifiPreference IpAddress," + ex.toString());
        }
        return null;
    }

    /**
     * Tries the Wi-Fi service first and falls back to the ARP table only when that gives null.
     */
    private static String getMac(Context context)
    {
        String mac = null;
        try
        {
            mac = getMacFromWifi(context);
            if(mac == null)
                mac = getMacFromFile(context);

            if(mac!=null)
                mac = mac.replaceAll("","");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mac;
    }

    /**
     * Finds the MAC of the ARP entry whose IP equals this device's own IPv4 address. It skips the
     * header line and splits each row on runs of spaces. It then takes the fourth field as the
     * hardware address, and rows with five fields or fewer are ignored.
     */
    private static String getMacFromFile(Context context)
    {
        String Mac = null;
        String ip = getLocalIpv4Address();
        if (null == ip || ip.length() <= 0)
        {
            return null;

        }
        List<String> lines = readFileLines("/proc/net/arp");
        if(null != lines && lines.size() > 1)
        {
            for(int i =1;i<lines.size();i++)
            {
                String line = lines.get(i);
                List<String> segments = new ArrayList<String>();
                String[] temps = line.split(" ");
                for(int j =0;j< temps.length;j++)
                {
                    if(null != temps[j] && temps[j].length() > 0)
                    {
                        segments.add(temps[j]);
                    }
                }

                if(null != segments &&  segments.size() > 4)
                {
                    String ipstr = segments.get(0);
                    if(ipstr.equalsIgnoreCase(ip))
                    {
                        Mac = segments.get(3);
                        break;
                    }
                }
            }
        }

        return Mac;

    }

    private static String getMacFromWifi(Context context)
    {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    private static String getModel()
    {
        String manufacturer = Build.BRAND;
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    /**
     * The base URL is chosen in order: NEW_URL, then the "url" property from the assets file, then
     * the built-in default. A "?" is appended if missing, and because each parameter starts with
     * "&", the result reads "...?&deviceId=...&model=...".
     */
    private static String getPropertiesURL(Context context)
    {
        String url = null;

        Properties props = new Properties();
        try
        {
            InputStream in = context.getAssets().open(FILE_NAME);
            props.load(in);
            in.close();
            url = props.getProperty(KEY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (null == url)
            url = URL;

        if (null != NEW_URL)
            url = NEW_URL;

        if (url.indexOf("?") == -1)
            url += "?";

        url += createParam("deviceId", getDeviceId(context));

        url += createParam("model", getModel());

        return url;
    }

    private static String getString(byte[] bytes)
    {
        String s = null;

        try
        {
            s = new String(bytes, CHAR_SET);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Decodes count bytes starting at begin; hex2byte uses it to read each pair of hex digits.
     */
    private static String getString(byte[] src, int begin, int count)
    {

        String s = null;

        try
        {
            s = new String(src, begin, count, CHAR_SET);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * An empty or null key returns null without touching storage.
     */
    public static String getValue(Context context, String key)
    {
        return isStringEmpty(key) ? null : settingsInfoGet(context, key);
    }

    /**
     * Parses two hex characters per output byte, so input of length 2n gives n bytes; odd lengths
     * throw IllegalArgumentException.
     */
    private static byte[] hex2byte(byte[] b)
    {
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");

        byte[] b2 = new byte[b.length / 2];

        for (int n = 0; n < b.length; n += 2)
        {
            String item = getString(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }

        return b2;
    }

    /**
     * Calls get up to RETRY_COUNT times, repeating only when the reply still carries INIT_CODE, as
     * with an empty body.
     */
    private static Response httpGet(String url)
    {
        Response r = null;
        for (int i = 0; i < RETRY_COUNT; i++)
        {
            r = get(url);
            if (r.code == INIT_CODE)
            {
                continue;
            }

            break;
        }

        return r;
    }

    private static boolean isStringEmpty(String s)
    {
        return null == s || s.equals("");
    }

    /**
     * Decrypted with the current KeyString and IvString, so the identifier reads back only under
     * the key config it was saved with.
     */
    private static String loadIdentifier(Context context)
    {
        return settingsInfoGet(context, KEY_IDENTIFIER);
    }

    /**
     * Each character is narrowed to its low 8 bits before hashing, so characters above U+00FF
     * collide with their low byte. The digest is written as two lowercase hex digits per byte, and
     * "" is returned if the digest cannot be created.
     */
    private static String md5Encode(String encName)
    {
        MessageDigest digest;
        byte[] hash;
        try
        {
            digest = MessageDigest.getInstance("");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }

        char[] ca = encName.toCharArray();
        byte[] ba = new byte[ca.length];
        for (int i = 0; i < ca.length; i++)
            ba[i] = (byte) ca[i];

        hash = digest.digest(ba);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hash.length; i++)
        {
            int intValue = hash[i] & 0xff;
            if (intValue < 0x10)
            {
                sb.append("0");
            }
            sb.append(Integer.toHexString(intValue));
        }
        return sb.toString();
    }

    private static Response onError()
    {
        return new Response(INIT_CODE, MSG_INIT_ERROR);
    }

    /**
     * Returns whatever lines were read before an error, or an empty list if the file cannot be
     * opened; it never returns null.
     */
    private static List<String> readFileLines(String file)
    {
        File fl = new File(file);

        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(fl));
            String item;
            while ((item = reader.readLine()) != null){
                lines.add(item);
            }
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e1)
                {

                }
            }
        }

        return lines;
    }

    /**
     * Passes encrypt as false, so the identifier goes to Settings.System first and reaches the
     * preferences only if that write throws.
     */
    private static void saveIdentifier(Context context, String id)
    {
        settingsInfoSet(context, KEY_IDENTIFIER, id, false);
    }

    static void sendBroadcast(Context context, int code, String msg)
    {
        Intent intent = new Intent(ACTION_INFO_GOT);
        intent.putExtra(APP_PACKET_NAME, context.getPackageName());
        intent.putExtra(CODE, code);
        intent.putExtra(MSG, msg);

        context.sendBroadcast(intent);
    }

    public static void setIdentifier(Context context, String id)
    {
        setIdentifier(context, id, false);
    }

    /**
     * Without force, the id is written only when nothing non-empty is stored yet, so an existing
     * identifier is kept.
     */
    public static void setIdentifier(Context context, String id, boolean force)
    {
        if (force)
        {
            saveIdentifier(context, id);
            return;
        }

        String savedId = loadIdentifier(context);
        if (isStringEmpty(savedId))
            saveIdentifier(context, id);
    }

    /**
     * Changing these after values are stored makes those values unreadable, because
     * settingsInfoGet decrypts with whatever is set at call time.
     */
    public static void setKeyConfig(String encKey, String encIv)
    {
        KeyString = encKey;
        IvString = encIv;
    }

    public static void setURL(String url)
    {
        NEW_URL = url;
    }

    /**
     * Holds a reply code and its decrypted message; code stays at INIT_CODE unless a non-empty
     * body is parsed.
     */
    static class Response
    {
        public int code  = INIT_CODE;
        public String msg = null;

        public Response(int code, String msg)
        {
            this.code = code;
            this.msg = msg;

        }

        public Response(String msg)
        {
            super();
            init(msg);
        }


        /**
         * Reads a body such as "0,<hex>" as code 0, with msg set to the hex payload decrypted
         * through getDesDecString. Fields after the second comma are ignored, and a null or empty
         * body leaves the defaults in place.
         */
        public void init(String msg)
        {
            if (null != msg && !msg.equals(""))
            {
                String[] temp = msg.split(separator);
                this.code = Integer.parseInt(temp[0]);
                this.msg = getDesDecString(temp[1]);
            }
        }

        @Override
        public String toString()
        {
            // Prints a null msg as an empty string.
            String s = this.msg;
            if (null == s)
                s = "";

            return "Response{" +
                    "code=" + code +
                    ", msg=" + s +
                    '}';
        }
    }

    /**
     * Returns true when a value was written. Without force it writes only if the key has no
     * non-empty stored value, and it returns false for an empty key.
     */
    public static boolean setValue(Context context, String key, String value, boolean force, boolean encrypt)
    {
        if (isStringEmpty(key))
            return false;

        if (force)
        {
            settingsInfoSet(context, key, value, encrypt);
            return true;
        }

        String stored = settingsInfoGet(context, key);
        if (!isStringEmpty(stored))
            return false;

        settingsInfoSet(context, key, value, encrypt);
        return true;
    }

    /**
     * The preferences are checked first, and Settings.System is consulted only when they hold an
     * empty string. A key absent from both yields null from Settings.System, and decryption then
     * returns null.
     */
    private static String settingsInfoGet(Context context, String enckey)
    {
        String stored = "";
        enckey = md5Encode(enckey);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try
        {
            stored = settings.getString(enckey, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            stored = "";
        }

        // fall back to the system settings when nothing is stored in the preferences
        if (0 == stored.length())
        {
            stored = Settings.System.getString(context.getContentResolver(), enckey);
        }

        // Values are stored as hex ciphertext, so they are decrypted here with the current key
        // config.
        return getDesDecString(stored, KeyString, IvString);
    }

    /**
     * The encrypt flag picks where the value is stored, not whether it is encrypted. Every value
     * is DES-encrypted with KeyString and IvString before storage: true writes to the preferences,
     * and false tries Settings.System.
     */
    private static void settingsInfoSet(Context context, String enckey, String val, boolean encrypt)
    {
        enckey = md5Encode(enckey);
        String encString = getDesEncString(val, KeyString, IvString);

        if (encrypt)
        {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(enckey, encString);
            // commit writes synchronously, so the value is on disk before this method returns.
            editor.commit();
        }
        else
        {
            try
            {
                Settings.System.putString(context.getContentResolver(), enckey, encString);
            }
            catch (Exception e)
            {
                // the system settings are not writable, keep the value in the preferences instead
                e.printStackTrace();
                SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString(enckey, encString);
                editor.commit();
            }
        }
    }
}
