package jes.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible cipher for stored secrets (data source passwords): AES-GCM under the application's
 * fixed key, a random IV before the cipher text, all as Base64 text. GCM checks what it decrypts,
 * so decrypt answers null for text that encrypt did not produce.
 */
public final class EncryptUtil
{
    private static final SecretKeySpec KEY = new SecretKeySpec(
            "jes-admin-secret".getBytes(StandardCharsets.UTF_8), "AES");

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptUtil()
    {
    }

    public static String encrypt(String text)
    {
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("AES-GCM is not available", e);
        }
    }

    /** The plain text of what encrypt produced, else null (also for null). */
    public static String decrypt(String text)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            byte[] in = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException | GeneralSecurityException e)
        {
            return null;
        }
    }
}
