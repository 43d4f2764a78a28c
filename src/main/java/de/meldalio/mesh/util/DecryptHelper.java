/*
 * Unwraps keys in two stages and then decrypts content. Construction decrypts the given device key
 * with the application secret using AES-ECB and keeps the result in the device field. Every
 * publication-key method AES-ECB-decrypts a URL-safe Base64 key with that device key, and
 * decryptFile feeds the result, together with an IV, into AES-CBC to turn content bytes into a
 * UTF-8 string. The low-level decrypt helpers catch failures and return null.
 */
package de.meldalio.mesh.util;

import android.util.Log;

import com.meldalio.annotations.FindBugs;
import com.meldalio.tolino.util.Base64Coder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Usage:
 *
 * - create with the encrypted device key; it is decrypted with the application secret (AES-ECB)
 * - decrypt publications key, passing if AES-ECB encrypted with DEVICE -> result is the cleartext AES-CBC key usable for encrypting content
 * - decrypt file/content, passing AES-CBC key and IV -> result is the decrypted file/content as UTF-8 string
 */
public class DecryptHelper {
    protected static final String LOG_TAG = DecryptHelper.class.getSimpleName();
    /**
     * Fetched in init and used only as the AES key that unwraps the device key.
     */
    private byte[] applicationSecret;
    /**
     * Holds the cleartext device key; it stays null if its decryption fails, and every later key
     * unwrap depends on it.
     */
    private byte[] device = null;

    public DecryptHelper(String devkey) {
        byte[] d = decodeUrlSafeB64(devkey);
        init(d);
    }

    public DecryptHelper(byte[] devkey) {
        init(devkey);
    }

    /**
     * Converts URL-safe Base64 to the standard alphabet and restores padding: a 6-character input
     * (6 % 4 == 2) gets "==", a 7-character one gets "=", and lengths divisible by 4 are left
     * alone. A null input is decoded as empty input.
     */
    public byte[] decodeUrlSafeB64(String b64) {
        byte[] b;
        if (null != b64) {
            String tmp = b64.replaceAll("_", "/").replaceAll("-", "+");
            if (tmp.length() % 4 == 2) {
                tmp += "==";
            } else if (tmp.length() % 4 == 3) {
                tmp += "=";
            }
            b = Base64Coder.decode(tmp);
        } else {
            b = Base64Coder.decode("");
        }
        return b;
    }

    private String decryptCBC(byte[] iv, byte[] key, byte[] input) {
        String decryptedString = null;
        try {
            decryptedString = new String(decryptCBCtoBytes(iv, key, input), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decryptedString;
    }

    @FindBugs(note = "Maybe in future...")
    private String decryptCBC(String iv, String key, byte[] input) {
        String decryptedString = null;
        try {
            decryptedString = new String(decryptCBCtoBytes(iv, key, input), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decryptedString;
    }

    /**
     * PKCS5 padding is stripped here, so the output can be shorter than the input. The IV must be
     * 16 bytes and the key 16, 24 or 32 bytes, and any failure, including a wrong key or bad
     * padding, is printed and yields null.
     */
    private byte[] decryptCBCtoBytes(byte[] iv, byte[] key, byte[] input) {
        byte[] decrypted = null;
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec thekey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, thekey, ivSpec);
            decrypted = cipher.doFinal(input, 0, input.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    private byte[] decryptCBCtoBytes(String iv, String key, byte[] input) {
        return decryptCBCtoBytes(decodeUrlSafeB64(iv), decodeUrlSafeB64(key), input);
    }

    private String decryptECB(byte[] key, byte[] input) {
        String decryptedString = null;
        try {
            decryptedString = new String(decryptECBtoBytes(key, input), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decryptedString;
    }

    private String decryptECB(String key, byte[] input) {
        String decryptedString = null;
        try {
            decryptedString = new String(decryptECBtoBytes(key, input), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decryptedString;
    }

    /**
     * NoPadding means the input length must be a multiple of 16 and the output has exactly the
     * same length, so a 32-byte wrapped key gives 32 bytes back. Failures are logged through
     * Utils.logError and yield null.
     */
    private byte[] decryptECBtoBytes(byte[] key, byte[] input) {
        byte[] decrypted = null;
        try {
            SecretKeySpec thekey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, thekey);
            decrypted = cipher.doFinal(input, 0, input.length);
        } catch (Exception e) {
            Utils.logError(e);
        }
        return decrypted;
    }

    private byte[] decryptECBtoBytes(String key, byte[] input) {
        return decryptECBtoBytes(decodeUrlSafeB64(key), input);
    }

    /**
     * The steps run in order: decode the IV, unwrap the publication key with the device key, then
     * CBC-decrypt the content with both. So pubkey must be the device-wrapped form, not the
     * cleartext key.
     */
    public String decryptFile(String iv, String pubkey, byte[] input) {
        if (device == null) {
            if (Globals.DEBUG_MODE) {
                Log.w(LOG_TAG, "device key is null!");
            }
        }
        byte[] ivByte = decodeUrlSafeB64(iv);
        byte[] keyByte = decryptECBtoBytes(device, decodeUrlSafeB64(pubkey));
        if (Globals.DEBUG_MODE) {
            Log.v(LOG_TAG, "::decryptFile:\n ivByte len=" + ivByte.length + "\n pubkey byte len=" + keyByte.length);
        }
        String decrypted = decryptCBC(ivByte, keyByte, input);
        return decrypted;
    }

    /**
     * Returns the unwrapped key bytes decoded as UTF-8 text, unlike the Base64 and hex variants,
     * which encode the raw bytes.
     */
    public String decryptPublicationKey(String pubkey) {
        byte[] b = decodeUrlSafeB64(pubkey);
        if (Globals.DEBUG_MODE) {
            Log.v(LOG_TAG, "pubkey d64 byte len=" + b.length);
        }
        String retVal = this.decryptECB(device, b);
        return retVal;
    }

    /**
     * Performs the same unwrap as decryptPublicationKey, but re-encodes the raw key bytes with
     * Base64Coder so no byte is lost to text decoding.
     */
    public String decryptPublicationKeyB64(String pubkey) {
        byte[] b = decodeUrlSafeB64(pubkey);
        byte[] keyBytes = decryptECBtoBytes(device, b);
        String keyString = new String(Base64Coder.encode(keyBytes));
        if (Globals.DEBUG_MODE) {
            Log.v(LOG_TAG, "inputString.toBytes.leng=" + pubkey.getBytes().length + "\n pubkey d64 byte len=" + b.length + "\n keyBytes Len=" + keyBytes.length + "\n keyString.toBytes.len=" + keyString.getBytes().length);
        }
        return keyString;
    }

    /**
     * Renders each unwrapped byte as two lowercase hex digits. Masking with 0xFF keeps negative
     * bytes positive, and values below 16 get a leading zero, so bytes 0x0A and 0xF3 become
     * "0af3".
     */
    public String decryptPublicationKeyFromB64ToHexString(String pubkey) {
        byte[] b = decodeUrlSafeB64(pubkey);
        byte[] keyBytes = decryptECBtoBytes(device, b);
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < keyBytes.length; ++i) {
            if ((keyBytes[i] & 0xFF) < 16) {
                str.append("0");
            }
            str.append(Integer.toHexString(keyBytes[i] & 0xFF));
        }
        if (Globals.DEBUG_MODE) {
            Log.v(LOG_TAG, "inputString.toBytes.leng=" + pubkey.getBytes().length + "\n pubkey d64 byte len=" + b.length + "\n keyBytes Len=" + keyBytes.length + "\n keyString.toBytes.len=" + str.length());
        }
        return str.toString();
    }

    /**
     * Both constructors call this. The application secret comes from CommunicationProperties, so
     * that instance must already hold it before a DecryptHelper is built.
     */
    private void init(byte[] devkey) {
        applicationSecret = CommunicationProperties.getInstance().getApplicationSecretBytes();
        device = decryptECBtoBytes(applicationSecret, devkey);
    }

    /**
     * Expects a URI string such as a file: URI, not a plain path. It reads in 1024-byte chunks
     * until read returns -1 and returns null on any failure.
     */
    public byte[] loadFile(String path) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            FileInputStream fis = new FileInputStream(new File(new URI(path)));
            byte[] tmp = new byte[1024];
            int len;
            while ((len = fis.read(tmp)) >= 0) {
                baos.write(tmp, 0, len);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return baos.toByteArray();
    }

    public boolean validateKeyAndIV(String password, String iv) {
        // FIXME how to keyValidation?
        return true;
    }

}
