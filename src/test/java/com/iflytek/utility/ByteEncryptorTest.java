package com.iflytek.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.iflytek.bli.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** The request body codec: what the app sends and how the server reads it back. */
public class ByteEncryptorTest {

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(data);
        return GzipUtils.compress(in).toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(data);
        return GzipUtils.decompress(in).toByteArray();
    }

    @Test
    public void apiBodyRoundTripsWithTheKeyOfItsToken() throws Exception {
        byte[] xml = "<request><id>r1</id></request>".getBytes("utf-8");
        String token = SecurityUtils.generateToken();
        // app side (ApiRequest / RequestDispatcher): encrypt with the token's key, then gzip
        byte[] sent = gzip(ByteEncryptor.encrypt(xml, SecurityUtils.buildKey(null, token, false)));
        // server side: gunzip, then decrypt with the key of the URL's t
        byte[] cipher = gunzip(sent);
        assertFalse(Arrays.equals(xml, cipher));
        assertArrayEquals(xml, ByteEncryptor.decrypt(cipher, SecurityUtils.buildKey(null, token, false)));

        // a body sent unencrypted (isKeepNotZip) has no key and passes unchanged
        assertNull(SecurityUtils.buildKey(null, token, true));
        assertArrayEquals(xml, ByteEncryptor.encrypt(xml, SecurityUtils.buildKey(null, token, true)));
    }

    @Test
    public void secureBodyDecodesWithTheKeyOfItsHeaders() throws Exception {
        String token = "123456";
        String nonce = "0123456789abcdef0123456789abcdef";
        String key = SecurityUtils.buildAesKey(token, nonce);
        assertEquals(16, key.length());
        byte[] sent = AesEncryptor.encrypt("<request/>", key);
        byte[] plain = ByteEncryptor.decrypt(Base64Encoder.decode(new String(sent, "utf-8")), key.getBytes("utf-8"));
        assertEquals("<request/>", new String(plain, "utf-8"));
    }
}
