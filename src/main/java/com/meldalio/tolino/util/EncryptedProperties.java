package com.meldalio.tolino.util;

import android.content.Context;
import android.util.Log;

import com.meldalio.annotations.Condition;
import com.meldalio.annotations.Exceptional;
import com.meldalio.annotations.FindBugs;
import com.meldalio.annotations.NonNull;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Property values are stored AES-encrypted and Base64-encoded in an app-private file, while
 * property names stay readable. Changes reach the file only through save().
 */
public class EncryptedProperties {
    private static final String LOG_TAG = "EncryptedProperties";

    /**
     * Static key material that is mixed into the derived key used for encryption/decryption of
     * the data.
     */
    private static final byte[] STATIC_KEY = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final Properties properties;

    private final String appId;
    private final String filename;

    private final Context context;

    private Key key;

    /**
     * Creates a new EncryptedProperties that uses app-dependent encryption, using the given string
     * as the app id.
     *
     * @param applicationId
     *            and application-specific ID, that is not obvious if the files are accessed
     * @param context
     *            the context of the application
     * @param temporaryFileName
     *            the name of the file that should be used to store the properties
     */
    @Exceptional(conditions = @Condition("context == null -> throw IllegalArgumentException"))
    public EncryptedProperties(String applicationId, @NonNull Context context,
            String temporaryFileName) {
        super();
        if (context == null) {
            throw new IllegalArgumentException(
                    "The parameter Context has to be NonNull");
        }
        this.appId = applicationId;
        this.context = context;
        this.filename = temporaryFileName;
        this.properties = new Properties();
        // Loading here means a missing or unreadable file gives empty properties rather than an
        // exception.
        load();
    }

    /**
     * Explicitly clears the current key. The key will be re-calculated from next time the properties
     * are read or written from the file system.
     */
    @FindBugs(note = "Calling the garbage collector in this method makes sense")
    public synchronized void clearKey() {
        this.key = null;
        // The key is rebuilt from the same inputs on next use, so stored values stay readable
        // after clearing.
        System.gc();
    }

    /**
     * Generates a symmetric crypto key which will later be used for encryption and decryption.
     */
    private Key generateKey() {
        MessageDigest messagedigest;
        try {
            messagedigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // update the digest with the static key
        messagedigest.update(STATIC_KEY);

        // mix in the uid of the app
        int uid = android.os.Process.myUid();
        // The uid is fed in as four bytes, low byte first. For example, uid 10057 (0x2749) gives
        // 0x49, 0x27, 0x00, 0x00.
        messagedigest.update((byte) uid);
        messagedigest.update((byte) (uid >> 8));
        messagedigest.update((byte) (uid >> 16));
        messagedigest.update((byte) (uid >> 24));

        // Make the data different on each installation of the app so that they
        // can't be easily shared between installations.
        String localId = Installation.id(Globals.getApplicationContext());
        if (localId == null) {
            // This fixed fallback text still yields a key, but values written under it cannot be
            // read once a real ID is available.
            localId = "Unknown installation ID";
            if (Globals.DEBUG_MODE) {
                Log.w(LOG_TAG, "Unknown installation ID!");
            }
        }

        try {
            messagedigest.update(localId.getBytes("UTF-8"));

            // mix in the application id
            messagedigest.update(this.appId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        byte[] digest = messagedigest.digest();
        // The 32-byte SHA-256 digest is used directly as an AES-256 key.
        SecretKeySpec keySpec = new SecretKeySpec(digest, "AES");
        return keySpec;
    }

    /**
     * Gets the cached encryption key, creating it if necessary.
     */
    private synchronized Key getKey() {
        if (this.key == null) {
            this.key = generateKey();
        }
        return this.key;
    }

    /**
     * Returns the value of the property with given name.
     *
     * @param name
     *            name of the property
     * @return value of the property
     */
    public String getProperty(String name) {
        String property = null;
        // An absent name returns null.
        String encryptedProperty = this.properties.getProperty(name);
        if (encryptedProperty == null) {
            property = null;
        } else {
            // Base64 text length is a multiple of 4. A remainder of 1 is treated as one stray
            // trailing character and removed. Remainders of 2 or 3 return "" without decrypting.
            switch (encryptedProperty.length() % 4) {
            case 0:
                break; // it should be OK
            case 1:
                // this probably means someone has added a character, so trim it away. This is not
                // guaranteed to work.
                encryptedProperty = encryptedProperty.substring(0, encryptedProperty.length() - 1);
                break;
            default:
                // probably not encoded, don't bother decoding.
                return "";
            }

            byte[] encrypted = Base64Coder.decode(encryptedProperty);
            Key key = getKey();
            try {
                // This must be the same transformation string as in setProperty, since both sides
                // rely on the provider's default mode and padding.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] cleartext = cipher.doFinal(encrypted);

                property = new String(cleartext, "UTF-8");
            } catch (GeneralSecurityException e) {
                // A wrong key or a corrupted value throws an unchecked exception instead of
                // returning null.
                throw new RuntimeException("Could not decrypt value for property " + name, e);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return property;
    }

    /**
     * Loads the properties if possible. Replaces currently loaded properties even if not successful.
     *
     * @return true if successful, false otherwise. If the operation is not successful, an empty set
     *         of properties will be used.
     */
    private boolean load() {
        boolean ok = false;
        // Clearing first ensures a failed load leaves no stale entries behind.
        this.properties.clear();
        try {
            FileInputStream in = this.context.openFileInput(this.filename);
            try {
                this.properties.load(in);
            } finally {
                in.close();
            }
            ok = true;
        } catch (FileNotFoundException e) {
            if (Globals.DEBUG_MODE) {
                // This is not a big issue - it simply means that the file has not
                // been created yet.
                Log.w(LOG_TAG, "File does not exist yet: " + e); // do not log stack trace
            }
        } catch (IOException e) {
            if (Globals.DEBUG_MODE) {
                // do not log stack trace
                Log.w(LOG_TAG,
                        "Could not load properties, continuing with empty properties: " + e);
            }
        }
        return ok;
    }

    /**
     * Saves the properties into the properties file, replacing its contents.
     *
     * @throws IOException
     *             if storage could not be accessed
     */
    public void save() throws IOException {
        // MODE_PRIVATE replaces the whole file, so any entry not held in memory is lost.
        FileOutputStream out = this.context.openFileOutput(this.filename, Context.MODE_PRIVATE);
        try {
            // The timestamp header is written as a comment and is ignored on load.
            this.properties.store(out, "Saved on " + new Date());
        } finally {
            out.close();
        }
    }

    /**
     * Sets a value to a property with given key.
     *
     * @param key
     *            the name of the property
     * @param value
     *            new value of the property
     */
    public void setProperty(String key, String value) {
        // value must not be null. The encrypted value is kept in memory until save() is called.
        Key key2 = getKey();
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key2);
            byte[] cipherText = cipher.doFinal(value.getBytes("UTF-8"));
            char[] result = Base64Coder.encode(cipherText);
            this.properties.setProperty(key, new String(result));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Could not encrypt value for property " + key, e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}
