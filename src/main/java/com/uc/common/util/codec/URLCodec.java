/*
 * Static helpers that percent-encode and decode strings as UTF-8 through java.net, falling back to
 * the default-charset overloads if UTF-8 is reported unsupported.
 */
package com.uc.common.util.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLCodec {
    private static final String UTF_8 = "UTF-8";

    public static String encode(String str) {
        try {
            // URLEncoder uses form encoding, so a space becomes '+': "a b" encodes to "a+b".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(str);
        }
    }

    public static String decode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return URLDecoder.decode(str);
        }
    }
}
