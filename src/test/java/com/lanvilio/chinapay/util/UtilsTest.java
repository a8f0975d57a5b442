/*
 * Robolectric tests of Utils, which reads and writes static fields of CPGlobaInfo and ResultHolder
 * that persist between tests. The tests cover encrypted config storage in production and test
 * modes, building the four-part request, parsing replies, and the format, hash, double-click and
 * resource helpers. Each test sets the static fields it relies on, such as CPGlobaInfo.publicKey
 * or Utils.productionMode, before calling Utils.
 */
package com.lanvilio.chinapay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.lanvilio.chinapay.other.ResultHolder;
import com.prinebex.wealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/** The ChinaPay protocol helpers of Utils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Robolectric's application context, used for the preferences that Utils reads and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String b64(String text) throws Exception {
        return b64(text.getBytes("UTF-8"));
    }

    /**
     * NO_WRAP keeps the output free of line breaks, so it can sit between | separators.
     */
    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * saveEncryptedConfig takes the Base64 config XML from CPGlobaInfo.updatedConfig; this one
     * carries the given url and the public key "KEY".
     */
    private void save(String url) throws Exception {
        CPGlobaInfo.updatedConfig = b64("<config><serverUrl>" + url + "</serverUrl><publicKey>KEY</publicKey></config>");
        Utils.saveEncryptedConfig(context, null);
    }

    /**
     * Reads one key from the "config" preferences.
     */
    private String pref(String key) {
        return Utils.getPref(context, "config", key);
    }

    @Test
    public void savedConfigIsStoredEncryptedAndLoadedBack() throws Exception {
        save("https://p.cn/gw");
        assertEquals("https://p.cn/gw KEY", CPGlobaInfo.serverUrl + " " + CPGlobaInfo.publicKey);
        // The stored ProValue must not contain the host as plain text.
        assertFalse(pref("ProValue").contains("p.cn"));
        // Clearing the field shows that loadConfig restores it from the preferences.
        CPGlobaInfo.serverUrl = null;
        Utils.loadConfig(context);
        assertEquals("https://p.cn/gw", CPGlobaInfo.serverUrl);
    }

    @Test
    public void testModeHasItsOwnConfigAndABadOneIsCleared() throws Exception {
        // Saving with productionMode off, then turning it on, leaves the saved config under
        // TestValue and puts a bad value in ProValue.
        Utils.productionMode = false;
        save("https://t.cn/gw");
        Utils.productionMode = true;
        // Base64 of plain text, which is not an encrypted config.
        Utils.putPref(context, "config", "ProValue", b64("plain"));
        Utils.loadConfig(context);
        // serverUrl still holds the test url from the save above.
        assertEquals("https://t.cn/gw", CPGlobaInfo.serverUrl);
        // Joining the two values checks in one assert that both stored values are now empty.
        assertEquals("", pref("ProValue") + pref("TestValue"));
    }

    @Test
    public void theKeyHolderReadsTheRequestAndItsReplyIsDecrypted() throws Exception {
        // A fresh RSA pair lets the test decrypt what Utils encrypts with the public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        CPGlobaInfo.publicKey = b64(keys.getPublic().getEncoded());
        CPGlobaInfo.requestHeader = "<head/>";
        String raw = "<req><amt>100</amt></req>";

        // Four |-separated parts: Base64 header, RSA-encrypted session key, data encrypted with
        // that key, and Base64 SHA-1 of the plain request.
        String[] parts = Utils.buildRequestString(raw).split("\\|");
        assertEquals(b64("<head/>"), parts[0]);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] sessionKey = rsa.doFinal(Base64.decode(parts[1], 0));
        // The session key is 24 decimal digits.
        assertTrue(new String(sessionKey).matches("[0-9]{24}"));
        assertEquals(raw, new String(Utils.decryptBytes(Base64.decode(parts[2], 0), sessionKey), "UTF-8"));
        assertEquals(b64(MessageDigest.getInstance("SHA-1").digest(raw.getBytes("UTF-8"))), parts[3]);

        // A reply starting with "1" carries data encrypted with the same session key and a third
        // part; parseResponse decrypts the data into CPGlobaInfo.decryptedResponse.
        assertTrue(Utils.parseResponse("1|" + Utils.encryptAndEncode("<resp>付款</resp>", sessionKey) + "|" + parts[3]));
        assertEquals("<resp>付款</resp>", CPGlobaInfo.decryptedResponse);
        // without a key the cipher fails, and no text is sent rather than the plain request
        assertNull(Utils.encryptAndEncode(raw, null));
    }

    @Test
    public void errorRepliesFillResultHolderAndBadOnesAreRejected() throws Exception {
        // Set first, so the test shows that an error reply clears it.
        CPGlobaInfo.decryptedResponse = "old";
        // A "0" reply carries a code and a Base64 message, which end up in ResultHolder.
        assertFalse(Utils.parseResponse("0|E1001|" + b64("余额不足")));
        assertEquals("E1001 余额不足", ResultHolder.resultCode + " " + ResultHolder.resultMessage);
        assertNull(CPGlobaInfo.decryptedResponse);
        // Null, a single part, four parts and data that does not decrypt are each rejected.
        assertFalse(Utils.parseResponse(null));
        assertFalse(Utils.parseResponse("1"));
        assertFalse(Utils.parseResponse("1|a|b|c"));
        assertFalse(Utils.parseResponse("1|" + b64("not encrypted") + "|s"));
        // A leading code other than 0 or 1 with three parts is accepted.
        assertTrue(Utils.parseResponse("9|x|y"));
    }

    @Test
    public void formatHashClickAndResourceHelpers() throws Exception {
        // Amounts are in hundredths: "12345" gives "123.45", and empty text gives null.
        assertEquals("123.45", Utils.formatAmount("12345"));
        assertNull(Utils.formatAmount(""));
        // A 14-digit timestamp is split into date and time; text that is already formatted comes
        // back unchanged.
        assertEquals("2024-01-02 03:04:05", Utils.formatDateTime("20240102030405"));
        assertEquals("2024-01-02", Utils.formatDateTime("2024-01-02"));
        // escapeXml trims, drops CR and LF, and escapes the five XML characters.
        assertEquals("a&lt;b &amp; &quot;c&quot; &apos;d&apos;&gt;", Utils.escapeXml(" a<b & \"c\"\r\n 'd'> "));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5Hex("abc"));
        // The first call is not a double click; a call 300 ms later is, and one a further 1100 ms
        // later is not.
        assertFalse(Utils.isDoubleClick());
        Thread.sleep(300);
        assertTrue(Utils.isDoubleClick());
        Thread.sleep(1100);
        assertFalse(Utils.isDoubleClick());

        // getResourceId is then given Utils.rPackage and finds names in this app's R.
        Utils.setPackageName("com.prinebex.wealth");
        assertEquals(R.string.wbf_alert_title, Utils.getResourceId(Utils.rPackage, "string", "wbf_alert_title"));
        // An unknown name or a null package gives -1.
        assertEquals(-1, Utils.getResourceId(Utils.rPackage, "string", "no_such_string"));
        assertEquals(-1, Utils.getResourceId(null, "string", "x"));
    }
}
