package com.miui.mitag.pushup;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * reading tag utils.<br>
 * 
 */
public class NfcUtils {
	/**
	 * Tag used for every Logger call in this class.
	 */
	private static final String TAG = "NfcUtils";

	/**
	 * @param text
	 *            the text to write as record.
	 * @param locale
	 *            used locale.
	 * @param encodeInUtf8
	 * @return text record payload
	 */
	private static NdefRecord createTextRecord(String text, Locale locale, boolean encodeInUtf8) {
		byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
		Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
		byte[] textBytes = text.getBytes(utfEncoding);
		int utfBit = encodeInUtf8 ? 0 : (1 << 7);
		char status = (char)(utfBit + langBytes.length);
		byte[] data = new byte[1 + langBytes.length + textBytes.length];
		data[0] = (byte)status;
		System.arraycopy(langBytes, 0, data, 1, langBytes.length);
		System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
		NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
		return record;
	}

	/**
	 * NOTE: the payload holds only the UTF-8 text, without status byte or language code.<br>
	 * 
	 * @param text
	 *            the text to write as record.
	 * @return text record payload
	 */
	private static NdefRecord createTextRecord(String text) {
		byte[] textBytes = text.getBytes(Charset.forName("UTF-8"));
		byte[] data = new byte[textBytes.length];
		System.arraycopy(textBytes, 0, data, 0, textBytes.length);
		NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
		return record;
	}

	/**
	 * Read integers stored in tag.
	 * 
	 * @param rawMsgs
	 *            the array of {@code NdefMessage} to read from.
	 * @return the array of int.
	 */
	public static int[] readInt(NdefMessage[] rawMsgs) {
		String[] ss = readTag(rawMsgs);
		int[] n = new int[ss.length];
		for (int i = 0; i < n.length; i++) {
			try {
				n[i] = Integer.parseInt(ss[i]);
			} catch (NumberFormatException e) {
				Logger.d(TAG, "NumberFormatException: " + e.toString());
				n[i] = 0;
			}
		}
		return n;
	}

	/**
	 * Write integers to tag.
	 * 
	 * @param n
	 *            the array of int.
	 * @param tag
	 *            the payload is stored in {@code Tag}.
	 * @return the writing result or null if failed.
	 */
	public static NdefMessage writeInt(int[] n, Tag tag) {
		// Returns null without touching the tag when there is nothing to write or no tag.
		if (n == null || n.length == 0 || tag == null)
			return null;
		String[] ss = new String[n.length];
		for (int i = 0; i < ss.length; i++) {
			// Each int is stored as its decimal text, one record per value, so readInt can parse
			// it back.
			ss[i] = String.valueOf(n[i]);
		}
		return writeTag(ss, tag);
	}

	/**
	 * Get NDEF messages.
	 * 
	 * @param intent
	 *            the intent which delivers message via {@code
	 *            NfcAdapter.EXTRA_NDEF_MESSAGES}.
	 * @return {@code NdefMessage}.
	 */
	public static NdefMessage[] readNdefMessages(Intent intent) {
		// A null intent or a missing extra gives null. readTag also accepts null and yields an
		// empty array.
		if (intent == null)
			return null;
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs == null)
			return null;
		NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
		for (int i = 0; i < rawMsgs.length; i++) {
			// Each parcelable is cast as is, so the extra must hold only NdefMessage objects.
			msgs[i] = (NdefMessage)rawMsgs[i];
		}
		return msgs;
	}

	/**
	 * Read from tag.
	 * 
	 * @param rawMsgs
	 *            the array of {@code NdefMessage} to read from.
	 * @return the array of {@code java.lang.String}.
	 */
	public static String[] readTag(NdefMessage[] rawMsgs) {

		ArrayList<String> list = new ArrayList<String>();
		if (rawMsgs != null) {
			for (int i = 0; i < rawMsgs.length; i++) {
				// Records from all messages are flattened into one list, keeping message order and
				// then record order.
				NdefRecord[] records = rawMsgs[i].getRecords();
				for (NdefRecord record : records) {
					// The whole payload is decoded as UTF-8 because createTextRecord(String)
					// writes only the raw UTF-8 text.
					list.add(new String(record.getPayload(), Charset.forName("UTF-8")));
				}
			}
		}
		StringBuilder log = new StringBuilder();
		for (String s : list) {
			log.append(s).append('\n');
		}
		Logger.d(TAG, "===readTag===\n" + log.toString());
		return list.toArray(new String[0]);
	}

	/**
	 * Write to tag.
	 * 
	 * @param texts
	 *            the texts to write.
	 * @param tag
	 *            the payload is stored in {@code Tag}.
	 * @return the writing result or null if failed.
	 */
	public static NdefMessage writeTag(String[] texts, Tag tag) {
		NdefMessage res = null;
		if (texts != null && texts.length > 0 && tag != null) {
			NdefRecord[] records = new NdefRecord[texts.length];
			for (int i = 0; i < records.length; i++) {
				// Each text becomes its own record, so the record count equals texts.length.
				records[i] = createTextRecord(texts[i]);
			}
			res = new NdefMessage(records);
			Ndef ndef = Ndef.get(tag);
			// A tag without NDEF, such as an unformatted one, cannot take the message.
			if (ndef == null)
				return null;
			try {
				ndef.connect();
				if (ndef.isWritable()) {
					ndef.writeNdefMessage(res);
				} else {
					// A read-only tag keeps its old message.
					res = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Any connect or write failure yields null for the caller.
				res = null;
			} catch (FormatException e) {
				e.printStackTrace();
				res = null;
			} finally {
				// The tag is closed even after a failure. A failed close is only logged and does
				// not change the result.
				try {
					ndef.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Logger.d(TAG, "writeTag ==> " + res);
		return res;
	}
}
