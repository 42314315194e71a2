/*
 * Converts host names with non-ASCII labels to the ASCII form that DNS accepts. getPunyCode splits
 * on dots, passes each label whose default-charset bytes outnumber its chars through encode with
 * an "xn--" prefix, and leaves the other labels as they are. encode and decode run the bootstring
 * algorithm with the constants below, using adapt to recompute the bias after each inserted
 * character and digit2codepoint / codepoint2digit to map digits 0..35 to characters. Overflow and
 * invalid input are reported by throwing Exception.
 */
package com.uc.base.util.endecode;

import com.uc.common.util.text.StringUtil;

/**
 * 根据用户输入的网址进行编码,
 * 这样就可以支持中文域名解析了.
 */
public class Punycode {

	final static int BASE = 36;
	final static int DAMP = 700;
	final static int SKEW = 38;
	final static int TMAX = 26;
	final static int TMIN = 1;
	final static int INITIAL_N = 0x80;// initial n and bias values
	final static int INITIAL_BIAS = 72;
	final static char DELIMITER = '-';// delimiter

	/**
	 * True when the byte form is longer than the char count: "abc" gives 3 bytes for 3 chars and
	 * returns false, while a label with any multi-byte character returns true.
	 */
	private static boolean notJustHasAsciiCode(String str) {
		if (str == null) {
			return false;
		}
		return str.length() < (str.getBytes().length);
	}

	public static String getPunyCode(String str) throws Exception {
		String[] strings = StringUtil.split(str, ".");
		if (strings == null) {
			return str;
		}
		StringBuilder builder = new StringBuilder();
		String tmpStr;
		for (int i = 0; i < strings.length; i++) {
			if (notJustHasAsciiCode(strings[i])) {
				tmpStr = "xn--" + encode(strings[i]);
			} else {
				tmpStr = strings[i];
			}
			if (i != strings.length - 1) {
				builder.append(tmpStr + ".");
			} else {
				// A trailing dot in the input is added again after the last label.
				if (str.endsWith(".")) {
					builder.append(tmpStr + ".");
				} else {
					builder.append(tmpStr);
				}
			}
		}
		return builder.toString();
	}

	// /////////////// encoding //////////////////////////////////////
	public static String encode(String unicodeStr) throws Exception {
		if (unicodeStr == null || unicodeStr.trim().length() == 0)
			return unicodeStr;
		int n, delta, h, b, m, q, k, t, i;
		int bias;// adaptation parameters
		StringBuilder builder = new StringBuilder();
		for (i = 0; i < unicodeStr.length(); i++) {
			if (isBasic(unicodeStr.charAt(i))) {
				builder.append(unicodeStr.charAt(i)); // append ascii unmodified
			}
		}
		// The basic chars are copied to the output first, so encoding begins with h already
		// counting them as handled.
		b = h = builder.length(); // b is the number of ASCII code points,

		if (b > 0)
			// h is number of code points handled so far
			builder.append(DELIMITER); // append delimiter

		n = INITIAL_N;
		delta = 0;
		bias = INITIAL_BIAS; // initialize parameters

		// Each pass takes the smallest char value m not yet handled and adds (m - n) * (h + 1) to
		// delta, counting how many insertion states lie between n and m.
		while (h < unicodeStr.length()) {
			// find lowest not-yet-handled char value >= n
			for (m = Integer.MAX_VALUE, i = 0; i < unicodeStr.length(); i++) {
				char c = unicodeStr.charAt(i);
				if (c >= n && c < m)
					m = c;
			}

			// Checked before the multiply so that delta cannot wrap past Integer.MAX_VALUE.
			if (m - n > (Integer.MAX_VALUE - delta) / (h + 1))
				throw new Exception("OVERFLOW"); // would overflow
			delta += (m - n) * (h + 1);
			n = m;

			for (i = 0; i < unicodeStr.length(); i++) {
				// loop over again
				if (unicodeStr.charAt(i) < n && ++delta == 0)
					throw new Exception("OVERFLOW");
				if (unicodeStr.charAt(i) == n) {
					// represent delta (generalized variable-length integer)
					for (q = delta, k = BASE;;) {
						// t is clamped to TMIN..TMAX: with the starting bias 72, k = 36 is <= bias
						// so t = 1, and k = 108 is >= 72 + 26 so t = 26.
						t = k <= bias ? TMIN : k >= bias
								+ TMAX ? TMAX : k - bias;
						if (q < t)
							break;
						builder.append((char) digit2codepoint(t + (q - t)
								% (BASE - t)));
						q = (q - t) / (BASE - t);
						k += BASE;
					}
					builder.append((char) digit2codepoint(q));
					// The first delta after the basic chars (h == b) is damped by DAMP instead of
					// 2.
					bias = adapt(delta, h + 1, h == b);
					delta = 0;
					++h;
				}
			}
			++delta;
			++n;
		}

		return builder.toString();
	}

	// /////////////// decoding //////////////////////////////////////
	public static String decode(String asciiStr) throws Exception {
		StringBuilder builder = new StringBuilder();

		int n, i, oldi, k, t, w, digit, b, bias, pos;
		n = INITIAL_N;
		i = 0;
		bias = INITIAL_BIAS;
		b = asciiStr.lastIndexOf(DELIMITER);
		// A delimiter at index 0, or none at all, leaves b = 0, so there is no basic prefix and
		// digits are read from position 0.
		b = b > 0 ? b : 0;
		for (int j = 0; j < b; j++) { // copy initial ascii
			if (isBasic(asciiStr.charAt(j)))
				builder.append(asciiStr.charAt(j));
			else
				throw new Exception("BAD_INPUT");
		}

		for (pos = b > 0 ? b + 1 : b; pos < asciiStr.length();) {

			// read one generalized variable-length integer
			for (oldi = i, w = 1, k = BASE;;) {
				if (pos == asciiStr.length())
					throw new Exception("BAD_INPUT");
				digit = codepoint2digit(asciiStr.charAt(pos++));
				// Tested before i += digit * w, so the sum cannot wrap.
				if (digit > (Integer.MAX_VALUE - i) / w)
					throw new Exception("OVERFLOW"); // NO I18N
				i += digit * w;
				t = k <= bias ? TMIN : k >= bias + TMAX ? TMAX
						: k - bias;
				if (digit < t)
					break;
				w = w * (BASE - t);
				k += BASE;

			}

			bias = adapt(i - oldi, builder.length() + 1, oldi == 0);
			if (i / (builder.length() + 1) > Integer.MAX_VALUE - n)// overflow
				throw new Exception("OVERFLOW"); // NO I18N
			n += i / (builder.length() + 1);
			i %= (builder.length() + 1);
			// i is split into the step for n (i / (length + 1)) and the insert position (i %
			// (length + 1)); the i++ then begins the next delta after the inserted char.
			builder.insert(i, (char) n);

			i++;
		}

		return builder.toString();
	}

	// /////////////// util //////////////////////////////////////
	public static int adapt(int delta, int numberOfCode, boolean isFirst) {
		// Example: adapt(700, 1, true) gives 700 / 700 = 1, then 1 + 1 / 1 = 2; 2 is not above
		// 455, so the loop is skipped and the result is 0 + 36 * 2 / (2 + 38) = 1.
		delta = isFirst ? delta / DAMP : delta / 2;
		delta += delta / numberOfCode;
		int k;
		for (k = 0; delta > ((BASE - TMIN) * TMAX) / 2; k += BASE) {
			delta /= BASE - TMIN;
		}
		return k + (BASE - TMIN + 1) * delta
				/ (delta + SKEW);
	}

	// encode
	public static int digit2codepoint(int digit) throws Exception {
		// Digits 0..25 map to 'a'..'z' and 26..35 to '0'..'9'; 36 or more throws.
		if (digit < 26)
			return digit + 'a';
		else if (digit < BASE)
			return digit - 26 + '0';
		else
			throw new Exception("BAD_INPUT");
	}

	// decode
	public static int codepoint2digit(int c) throws Exception {
		// Accepts both cases: 'A' and 'a' both give 0, and '0'..'9' give 26..35.
		if (c >= '0' && c <= '9')
			return c - '0' + 26;
		else if (c >= 'A' && c <= 'Z')
			return c - 'A';
		else if (c >= 'a' && c <= 'z')
			return c - 'a';
		else
			throw new Exception("BAD_INPUT");
	}

	/**
	 * Basic means below 0x80, i.e. ASCII.
	 */
	public static boolean isBasic(char c) {
		return c < (char) 0x80;
	}

}
