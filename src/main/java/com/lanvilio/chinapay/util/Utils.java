/*
 * Helper routines for a payment module: building encrypted request strings and parsing
 * pipe-delimited replies, loading server settings from an encrypted config cached in
 * SharedPreferences, showing dialogs, and formatting amounts and timestamps. Static fields carry
 * state between calls. loadConfig must run before buildRequestString because it sets the server
 * public key. buildRequestString stores the session key in keyBytes, and parseResponse later
 * decrypts "1" replies with it. setPackageName must run before any dialog that looks up resource
 * ids, and finishWithResult fills the string that getPayResult returns.
 */
package com.lanvilio.chinapay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvilio.chinapay.PayActivity;
import com.lanvilio.chinapay.other.AesCipher;
import com.lanvilio.chinapay.other.Base64Codec;
import com.lanvilio.chinapay.other.DialogDismissListener;
import com.lanvilio.chinapay.other.DialogResultListener;
import com.lanvilio.chinapay.other.ExitClickListener;
import com.lanvilio.chinapay.other.Hasher;
import com.lanvilio.chinapay.other.InputDialog;
import com.lanvilio.chinapay.other.Logger;
import com.lanvilio.chinapay.other.ParsedConfig;
import com.lanvilio.chinapay.other.PayRequest;
import com.lanvilio.chinapay.other.ResultHolder;
import com.lanvilio.chinapay.other.RsaEncryptor;
import com.lanvilio.chinapay.other.ServerConfig;
import com.lanvilio.chinapay.other.XmlConfigParser;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Random;

public class Utils{
	/**
	 * Time in milliseconds of the last click that isDoubleClick accepted; rejected clicks leave it
	 * unchanged.
	 */
	private static long lastClickTime;
	/**
	 * Guard for showInputDialog: a new input dialog opens only while this is null.
	 */
	public static Dialog currentDialog;
	/**
	 * Bytes of the current session key; each buildRequestString call overwrites them, so a reply
	 * must be parsed before the next request is built.
	 */
	public static byte[] keyBytes;
	/**
	 * Chooses whether the ProValue or the TestValue preference entry is read and written.
	 */
	public static boolean productionMode = true;
	public static boolean pendingExit = false;
	public static boolean configLoaded = false;
	public static String rPackage = "";
	public static String payResultXml = "";
	public static boolean showProgress = true;
	/**
	 * Base64 text that is decoded into the AES key for the stored config values.
	 */
	public static String configKeyString = "aYJpfmV+ZX9ogmiIZXxleWV9ZYJlfmV8ZX5lgWV+ZX9ogWiDaIFpfmiGaXxpeWh6";

	/**
	 * Only payMode 0 produces a PayRequest; any other mode returns null.
	 */
	public static PayRequest createRequest(String payType, String param) {
		PayRequest pay = null;
		switch (CPGlobaInfo.payMode) {

			case 0:
				pay = new PayRequest(null, payType, param);
				break;
		}
		return pay;
	}

	/**
	 * Produces 24 decimal digits, so the session key made from it is 24 ASCII bytes.
	 */
	public static String generateRandomDigits() {
		Random random=new SecureRandom();
		StringBuffer randomNum = new StringBuffer();
		for (int i = 0; i < 24; i++) {
			randomNum.append(random.nextInt(10));
		}
		return randomNum.toString();
	}

	/**
	 * Returns "" when the key is absent, so callers cannot tell a missing key from an empty one.
	 */
	public static String getPref(Context context, String file, String key) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		if(pref != null) {
			return pref.getString(key, "");
		}
		return null;
	}

	/**
	 * Divides by 100 and keeps two decimals, e.g. "12345" gives "123.45" and "5" gives "0.05";
	 * null or "" gives null, and non-numeric text throws NumberFormatException.
	 */
	public static String formatAmount(final String amt) {
		if (amt == null || amt.equals("")) {
			return null;
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		double amount = Double.parseDouble(amt);
		return df.format(amount / 100);
	}

	/**
	 * Encrypts the default-charset bytes of text with AesCipher and returns Base64, or null if
	 * encryption throws.
	 */
	public static String encryptAndEncode(String text, byte[] key) {
		byte[] encrypted = text.getBytes();
		try {
			encrypted = AesCipher.encrypt(encrypted, key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Base64Codec.encodeToString(encrypted, 0);
	}

	/**
	 * The public key arrives as Base64 text bytes and is decoded before RSA encryption; line
	 * breaks are stripped from the result so it fits one pipe-separated field.
	 */
	public static String encryptWithPublicKey(byte[] data, byte[] publicKey) {
		byte[] encrypted = null;
		try {
			encrypted = RsaEncryptor.encrypt(data, Base64Codec.decodeBytes(publicKey, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = Base64Codec.encodeToString(encrypted, 0);
		String cleaned = "";
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\r' && text.charAt(i) != '\n') {
				cleaned  = cleaned + text.charAt(i);
			}
		}
		return cleaned;
	}

	public static void showExitDialog(Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setMessage("确定要退出吗？");
		// Button labels are resolved through rPackage, so setPackageName must have been called
		// first.
		builder.setPositiveButton(Utils.getResourceId(Utils.rPackage, "string", "cp_ok"), new ExitClickListener(context));
		builder.setNegativeButton(Utils.getResourceId(Utils.rPackage, "string", "cp_cancel"), null);

		builder.show();
	}

	/**
	 * Reads a constant from a nested resource class by reflection, e.g. "pkg.R" plus "string" and
	 * "cp_ok" loads "pkg.R$string" and parses field cp_ok; any null argument or reflection error
	 * gives -1.
	 */
	public static int getResourceId(String packageName, String type, String field) {
		if (packageName == null || type == null || field == null) {
			return -1;
		}
		try {
			// 通过R的各个子类型取得该字段的int id
			Class<?> cls = Class.forName(packageName + "$" + type);
			Field f = cls.getField(field);
			return Integer.parseInt(f.get(cls.newInstance()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static void showMessageDialog(Activity context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogDismissListener(context));

		builder.show();
	}

	/**
	 * respDesc is shown as the message, and the listener receives the code, the message and the
	 * description.
	 */
	public static void showConfirmDialog(Activity context, String respCode, String respDesc, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setMessage(respDesc);
		builder.setPositiveButton("确定", new DialogResultListener(context, respCode, message, respDesc));

		builder.show();
	}

	/**
	 * On first run it copies the two encrypted values from the asset into the "config" preferences
	 * and sets isExist. Then it decrypts the value for the current mode and publishes the server
	 * URL and public key.
	 */
	public static void loadConfig(Context context){
		boolean isExist = "true".equals(Utils.getPref(context, "config", "isExist"));
		if(!isExist) {
			try {
				InputStream is = context.getResources().getAssets().open("chinapay_config.xml");
				DataInputStream dis = new DataInputStream(is);
				byte[] buffer = new byte[dis.available()];
				dis.read(buffer);
				dis.close();
				is.close();
				String xml = new String(buffer, "UTF-8");
				XmlConfigParser parser = new XmlConfigParser();
				try {
					parser.setParseType(XmlConfigParser.TYPE_CONFIG_FILE);
					// Line breaks are removed before parsing the asset XML.
					parser.parse(new StringReader(Utils.removeLineBreaks(xml)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ParsedConfig config = parser.getParsedConfig();
				putPref(context, "config", "TestValue", config.getTestValue());
				putPref(context, "config", "ProValue", config.getProValue());
				putPref(context, "config", "isExist", "true");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String value;
		if(Utils.productionMode) {
			value = Utils.getPref(context, "config", "ProValue");
		}
		else {
			value = Utils.getPref(context, "config", "TestValue");
		}
		Logger.debug("keyValue: " + value);

		try {
			// Base64 decode, then AES decrypt with the config key, then UTF-8 text holding the
			// server XML.
			value = new String(Utils.decryptBytes(Base64Codec.decode(value, 0), Base64Codec.decode(Utils.configKeyString, 0)), "UTF-8");
			XmlConfigParser parser = new XmlConfigParser();
			parser.setParseType(XmlConfigParser.TYPE_SERVER_CONFIG);
			parser.parse(new StringReader(value));
			ServerConfig serverConfig = parser.getServerConfig();

			CPGlobaInfo.serverUrl = serverConfig.getServerUrl();
			CPGlobaInfo.publicKey = serverConfig.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing all three keys resets isExist, so the retry below reads the asset again.
			// That retry sees isExist false and cannot recurse further, which limits it to one
			// extra attempt.
			clearPref(context, "config", "TestValue");
			clearPref(context, "config", "ProValue");
			clearPref(context, "config", "isExist");
			if(isExist) loadConfig(context);
		}
	}

	/**
	 * Opens at most one input dialog at a time; while currentDialog is set, further calls do
	 * nothing.
	 */
	public static void showInputDialog(Context mContext, final View mView,
			int kbType, final int maxLen, boolean filter,
			final EditText mEdiText, final Button mButton, final String result, int width, int height) {
		if (currentDialog == null) {
			currentDialog = new InputDialog(mContext, width, height,
					true, filter, maxLen, mView, kbType, mEdiText,
					mButton, result);
			currentDialog.setCanceledOnTouchOutside(false);
			currentDialog.show();
		}
	}

	public static void saveEncryptedConfig(Context context, String xml) {
		// Re-encrypts the Base64 config in CPGlobaInfo.updatedConfig under the config key and
		// stores it for the current mode.
		final byte[] xmlbytes = Base64Codec.decode(CPGlobaInfo.updatedConfig, 0);
		String encrypted = Utils.encryptAndEncode((new String(xmlbytes)).trim(), Base64Codec.decode(Utils.configKeyString, 0));
		if(Utils.productionMode) {
			Utils.clearPref(context, "config", "ProValue");
			Utils.putPref(context, "config", "ProValue", encrypted);
		}
		else {
			Utils.clearPref(context, "config", "TestValue");
			Utils.putPref(context, "config", "TestValue", encrypted);
		}
		// Reloading after the store makes serverUrl and publicKey reflect the new config before
		// the pending update fields are cleared.
		Utils.loadConfig(context);
		CPGlobaInfo.updatedConfig = null;
		CPGlobaInfo.updatedConfigSign = null;
	}

	/**
	 * Writes "" instead of removing the entry, which getPref treats the same as absent.
	 */
	public static void clearPref(Context context, String file, String key) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		if(pref != null) {
			pref.edit().putString(key, "").commit();
		}
	}

	public static void putPref(Context context, String file, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		if(pref != null) {
			pref.edit().putString(key, value).commit();
		}
	}

	/**
	 * Returns true within 1000 ms of the last accepted click. A click at 0 is accepted, one at 500
	 * is rejected, and one at 1200 is accepted because the window counts from 0. A difference of
	 * zero or below counts as a new click.
	 */
	public static boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	public static boolean parseResponse(String respData) {
		if (respData == null) {
			return false;
		} else {
			// split drops trailing empty fields, so "0|x|" yields two parts and returns false.
			String[] params = respData.split("\\|");
			if (params.length != 3) {
				return false;
			} else {
				// Status "0" is an error: field three is a Base64 UTF-8 message and field two the
				// code. Both go to ResultHolder and the result is false.
				if (params[0].equals("0")) {
					try {
						ResultHolder.resultMessage = new String(Base64Codec.decode(params[2], 0), "UTF-8");
						ResultHolder.resultCode = params[1];
						CPGlobaInfo.decryptedResponse = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				} else if (params[0].equals("1")) {
					try {
						CPGlobaInfo.decryptedResponse = new String(
								Utils.decryptBytes(
										Base64Codec.decode(params[1],0), keyBytes), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				} else {
					return true;
				}
				return true;
			}
		}
	}

	/**
	 * Returns null when AesCipher throws.
	 */
	public static byte[] decryptBytes(byte[] bytes, byte[] keys) {
		byte[] decrypted = null;
		try {
			decrypted = AesCipher.decrypt(bytes, keys);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	/**
	 * Builds "header|RSA(session key)|AES(request)|hash" with a fresh session key. It needs
	 * CPGlobaInfo.publicKey and requestHeader to be set.
	 */
	public static String buildRequestString(final String rawRequest) {
		CPGlobaInfo.sessionKey = Utils.generateRandomDigits();
		keyBytes = CPGlobaInfo.sessionKey.getBytes();
		StringBuffer b = new StringBuffer();
		b.append(Utils.encodeBase64(CPGlobaInfo.requestHeader));
		b.append("|");
		b.append(Utils.encryptWithPublicKey(keyBytes, CPGlobaInfo.publicKey.getBytes()));
		b.append("|");
		b.append(Utils.encryptAndEncode(rawRequest, keyBytes));
		b.append("|");
		b.append(Utils.signString(rawRequest));
		return b.toString();
	}
	
	/**
	 * Builds the result XML, preferring respCont over respDesc: code "0000", respCont "" and
	 * respDesc "ok" give "<respCode>0000</respCode><respDesc>ok</respDesc>".
	 */
	public static void finishWithResult(Activity context, String respCode, String respDesc, String respCont) {
		context.finish();
		payResultXml = "<respCode>" + respCode + "</respCode>";
		if (respCont != null && !respCont.equals("")) {
			payResultXml = payResultXml + "<respDesc>" + respCont
					+ "</respDesc>";
		} else {
			payResultXml = payResultXml + "<respDesc>" + respDesc
					+ "</respDesc>";
		}
	}

	public static String encodeBase64(String value) {
		return Base64Codec.encodeToString(value.getBytes(), 0);
	}

	/**
	 * Base64 of the Hasher digest with line breaks removed so it stays one field.
	 */
	public static String signString(String value) {
		return Utils.removeLineBreaks(Base64Codec.encodeToString(
				Hasher.hash(value), 0));
	}

	public static String removeLineBreaks(String text) {
		String result = "";
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\r' && text.charAt(i) != '\n') {
				result = result + text.charAt(i);
			}
		}
		return result;
	}

	/**
	 * A 14-character "yyyyMMddHHmmss" string becomes "yyyy-MM-dd HH:mm:ss"; other lengths are
	 * returned unchanged.
	 */
	public static String formatDateTime(String timestamp) {
		if(timestamp.length() == 14) {
			return timestamp.substring(0, 4) + "-" + timestamp.substring(4, 6) + "-" + timestamp.substring(6, 8)
					+ " " + timestamp.substring(8, 10) + ":" + timestamp.substring(10, 12) + ":" + timestamp.substring(12, 14);
		}
		return timestamp;
	}

	/**
	 * Returns 32 lowercase hex characters, or null if MD5 is unavailable.
	 */
	public static String md5Hex(String text) {
		char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
				'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes());
			byte[] digest = md.digest();
			char hexChars[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte b = digest[i];
				// Masking with 0xf drops the sign bits that >>> carries over from a negative byte,
				// leaving the high nibble.
				hexChars[k++] = hexdigits[b >>> 4 & 0xf];
				hexChars[k++] = hexdigits[b & 0xf];
			}
			return new String(hexChars);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void startPay(Activity activity, String order) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra(PayActivity.EXTRA_ORDER, order);
		activity.startActivity(intent);
	}

	public static String getPayResult() {
		return payResultXml;
	}

	public static void setPackageName(String packageName) {
		// Appends ".R" so getResourceId can form names such as "pkg.R$string".
		rPackage = packageName + ".R";
	}
	
	public static String escapeXml(String string) {
		// Line breaks are stripped first. The ampersand is replaced before the other entities so
		// their ampersands are not escaped again: "a<b & c" becomes "a&lt;b &amp; c".
		return Utils.removeLineBreaks(string).trim().replace("\r", "&amp;")
				.replace("\n", "&amp;").replace("&", "&amp;")
				.replace("\"", "&quot;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;");
	}
	
	public static String nullToEmpty(String string) {
		// Maps null to "" and returns any other value unchanged.
		if(string == null || "".equals(string)) return "";
		return string;
	}
}
