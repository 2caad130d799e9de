package com.miui.mitag.pushup;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ObjectUtils {

	public static final int PERCENT_BASE = 100;

	// return default value -1 if value is not an Integer
	public static int getAsInt(Object value) {
		return getAsInt(value, -1);
	}

	public static int getAsInt(Object value, int defaultValue) {
		int ret = defaultValue;
		// Only an exact Integer matches. A Long, or a String such as "5", gives the default and is
		// not converted.
		if (value instanceof Integer) {
			ret = (Integer)value;
		}
		return ret;
	}

	// return default value -1 if value is not a Long
	public static long getAsLong(Object value) {
		return getAsLong(value, -1);
	}

	public static long getAsLong(Object value, long defaultValue) {
		long ret = defaultValue;
		if (value instanceof Long) {
			ret = (Long)value;
		}
		return ret;
	}

	// return default value -1 if value is not a Float
	public static float getAsFloat(Object value) {
		return getAsFloat(value, -1);
	}

	public static float getAsFloat(Object value, long defaultValue) {
		float ret = defaultValue;
		if (value instanceof Float) {
			ret = (Float)value;
		}
		return ret;
	}

	// return null if value is not a String
	public static String getAsString(Object value) {
		return getAsString(value, null);
	}

	public static String getAsString(Object value, String defaultValue) {
		String ret = defaultValue;
		if (value instanceof String) {
			ret = (String)value;
		}
		return ret;
	}

	// check if the class has the method
	public static boolean hasMethod(String className, String methodName,
			Class<?>... parameterTypes) {
		boolean res = false;
		try {
			// Any failure gives false: an unknown class, or no public method with these parameter
			// types, inherited or not.
			Class<?> clz = guessClass(className);
			clz.getMethod(methodName, parameterTypes);
			res = true;
		} catch (Exception e) {
		}
		return res;
	}

	// get a static field value from
	// a type and name
	public static <T> T retrieveStaticField(
			String className, String fieldName, Class<T> fieldClass) {
		T result = null;
		try {
			Class<?> clz = guessClass(className);
			Field field = clz.getField(fieldName);
			Object object = field.get(clz); // receiver is ignored for static field
			// A value of the wrong type fails the cast and gives null, the same as a missing field
			// or a field holding null.
			result = fieldClass.cast(object);
		} catch (Exception e) {
		}
		return result;
	}

	// guess the class with its fully qualified name
	// The name may be wrong, for example, it's a
	// nested class(for inner class), this function
	// will guess the right one, just like the
	// Class.forName(), but need not to know
	// the full name.
	// throws ClassNotFoundException if it's not a valid class
	static Class<?> guessClass(String className)
			throws ClassNotFoundException {
		Class<?> clz = null;
		String candidate = className;
		// Trailing name parts are pushed here. For "a.b.Outer.Mid.Inner", if only "a.b.Outer"
		// loads, "Mid" is popped before "Inner".
		Stack<String> stack = new Stack<String>();
		while (candidate != null) {
			try {
				clz = Class.forName(candidate);
			} catch (ClassNotFoundException ignore) {
			}
			if (clz == null) {
				int pos = candidate.lastIndexOf('.');
				// Stops when no usable dot is left, which covers no dot, a leading dot or a
				// trailing dot.
				if (pos <= 0 || pos >= candidate.length() - 1) {
					candidate = null;
				} else {
					stack.add(candidate.substring(pos + 1));
					candidate = candidate.substring(0, pos);
				}
			} else {
				while (!stack.isEmpty() && clz != null) {
					Class<?>[] classes = clz.getClasses();
					String simpleName = stack.pop();
					// Only public member classes are searched. If a name has no match, clz stays
					// null and the lookup fails.
					clz = null;
					for (Class<?> c : classes) {
						if (c.getSimpleName().equals(simpleName)) {
							clz = c;
						}
					}
				}
				break;
			}
		}
		if (clz == null) {
			throw new ClassNotFoundException("failed to guess class: " + className);
		}
		return clz;
	}

	public static int floatToInt(float floatValue) {
		// Truncates toward zero: 0.5f gives 50 and -0.257f gives -25.
		return (int)(floatValue * PERCENT_BASE);
	}

	public static float intToFloat(int intValue) {
		// 1.0f forces float division, so 50 gives 0.5f and not 0.
		return 1.0f * intValue / PERCENT_BASE;
	}

	public static int getPercent(int amount, int total) {
		// Integer division truncates, so 1 of 3 gives 33. A total of 0 throws ArithmeticException,
		// and amount * 100 must fit in an int.
		int percent = amount * PERCENT_BASE / total;
		return percent;
	}

	// digest
	public static String md5(byte[]... data) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("fail to initiate MD5 digest");
		}
		// The arrays are fed in order, so md5(a, b) equals the digest of a and b joined.
		for (byte[] b : data) {
			digest.update(b);
		}
		byte[] result = digest.digest();
		return toHexString(result);
	}

	private static final char[] HEX_DIGITS = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	public static String toHexString(byte[] array) {
		char[] buf = new char[array.length << 1];
		int bufIndex = 0;
		for (byte b : array) {
			// The mask drops the sign bits that >>> keeps after a negative byte is widened to int.
			// (byte)0xAB gives "AB": two uppercase chars per byte.
			buf[bufIndex++] = HEX_DIGITS[(b >>> 4) & 0x0F];
			buf[bufIndex++] = HEX_DIGITS[b & 0x0F];
		}
		return new String(buf);
	}

	// convert Map<String, String> to
	// List<NameValuePair>
	public static List<NameValuePair> mapToPairs(
			Map<String, String> map) {
		// A null map gives null, not an empty list.
		List<NameValuePair> pairs = null;
		if (map != null) {
			pairs = new ArrayList<NameValuePair>();
			Set<Map.Entry<String, String>> entries = map.entrySet();
			for (Map.Entry<String, String> entry : entries) {
				String k = entry.getKey();
				String v = entry.getValue();
				// Null values are sent as empty strings, while keys pass through unchanged.
				if (v == null) v = "";
				NameValuePair pair =
						new BasicNameValuePair(k, v);
				pairs.add(pair);
			}
		}
		return pairs;
	}
}
