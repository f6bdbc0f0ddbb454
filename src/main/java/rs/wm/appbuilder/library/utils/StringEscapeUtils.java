/*
 * Turns HTML character references back into plain text. Named references are looked up in a static
 * table that a static initializer fills once, and decimal numeric references are converted
 * straight to characters. unescapeHtml walks the input once and copies ordinary characters to a
 * StringBuilder. At each '&' it scans forward to find where the reference ends, then takes either
 * the numeric path or the table lookup. Text that looks like a reference but matches no key is
 * copied unchanged, so unknown or malformed names survive as written.
 */
package rs.wm.appbuilder.library.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and no instance state; unescapeHtml reads HTML_ESCAPE_MAP and nothing
 * else.
 */
public class StringEscapeUtils {
  /**
   * Keys include the leading '&' and the trailing ';' and are case-sensitive, so "&Alpha;" and
   * "&alpha;" give different letters. The static block fills the map once, and after that it is
   * only read.
   */
  private static final Map<String, String> HTML_ESCAPE_MAP = new HashMap<String, String>();

  static {
    // Each value is a single char written as a Unicode escape, and unescapeHtml appends it in
    // place of the whole key, terminating ';' included.
    HTML_ESCAPE_MAP.put("&fnof;", "\u0192");
    HTML_ESCAPE_MAP.put("&Alpha;", "\u0391");
    HTML_ESCAPE_MAP.put("&Beta;", "\u0392");
    HTML_ESCAPE_MAP.put("&Gamma;", "\u0393");
    HTML_ESCAPE_MAP.put("&Delta;", "\u0394");
    HTML_ESCAPE_MAP.put("&Epsilon;", "\u0395");
    HTML_ESCAPE_MAP.put("&Zeta;", "\u0396");
    HTML_ESCAPE_MAP.put("&Eta;", "\u0397");
    HTML_ESCAPE_MAP.put("&Theta;", "\u0398");
    HTML_ESCAPE_MAP.put("&Iota;", "\u0399");
    HTML_ESCAPE_MAP.put("&Kappa;", "\u039A");
    HTML_ESCAPE_MAP.put("&Lambda;", "\u039B");
    HTML_ESCAPE_MAP.put("&Mu;", "\u039C");
    HTML_ESCAPE_MAP.put("&Nu;", "\u039D");
    HTML_ESCAPE_MAP.put("&Xi;", "\u039E");
    HTML_ESCAPE_MAP.put("&Omicron;", "\u039F");
    HTML_ESCAPE_MAP.put("&Pi;", "\u03A0");
    HTML_ESCAPE_MAP.put("&Rho;", "\u03A1");
    HTML_ESCAPE_MAP.put("&Sigma;", "\u03A3");
    HTML_ESCAPE_MAP.put("&Tau;", "\u03A4");
    HTML_ESCAPE_MAP.put("&Upsilon;", "\u03A5");
    HTML_ESCAPE_MAP.put("&Phi;", "\u03A6");
    HTML_ESCAPE_MAP.put("&Chi;", "\u03A7");
    HTML_ESCAPE_MAP.put("&Psi;", "\u03A8");
    HTML_ESCAPE_MAP.put("&Omega;", "\u03A9");
    HTML_ESCAPE_MAP.put("&alpha;", "\u03B1");
    HTML_ESCAPE_MAP.put("&beta;", "\u03B2");
    HTML_ESCAPE_MAP.put("&gamma;", "\u03B3");
    HTML_ESCAPE_MAP.put("&delta;", "\u03B4");
    HTML_ESCAPE_MAP.put("&epsilon;", "\u03B5");
    HTML_ESCAPE_MAP.put("&zeta;", "\u03B6");
    HTML_ESCAPE_MAP.put("&eta;", "\u03B7");
    HTML_ESCAPE_MAP.put("&theta;", "\u03B8");
    HTML_ESCAPE_MAP.put("&iota;", "\u03B9");
    HTML_ESCAPE_MAP.put("&kappa;", "\u03BA");
    HTML_ESCAPE_MAP.put("&lambda;", "\u03BB");
    HTML_ESCAPE_MAP.put("&mu;", "\u03BC");
    HTML_ESCAPE_MAP.put("&nu;", "\u03BD");
    HTML_ESCAPE_MAP.put("&xi;", "\u03BE");
    HTML_ESCAPE_MAP.put("&omicron;", "\u03BF");
    HTML_ESCAPE_MAP.put("&pi;", "\u03C0");
    HTML_ESCAPE_MAP.put("&rho;", "\u03C1");
    HTML_ESCAPE_MAP.put("&sigmaf;", "\u03C2");
    HTML_ESCAPE_MAP.put("&sigma;", "\u03C3");
    HTML_ESCAPE_MAP.put("&tau;", "\u03C4");
    HTML_ESCAPE_MAP.put("&upsilon;", "\u03C5");
    HTML_ESCAPE_MAP.put("&phi;", "\u03C6");
    HTML_ESCAPE_MAP.put("&chi;", "\u03C7");
    HTML_ESCAPE_MAP.put("&psi;", "\u03C8");
    HTML_ESCAPE_MAP.put("&omega;", "\u03C9");
    HTML_ESCAPE_MAP.put("&thetasym;", "\u03D1");
    HTML_ESCAPE_MAP.put("&upsih;", "\u03D2");
    HTML_ESCAPE_MAP.put("&piv;", "\u03D6");
    HTML_ESCAPE_MAP.put("&bull;", "\u2022");
    HTML_ESCAPE_MAP.put("&hellip;", "\u2026");
    HTML_ESCAPE_MAP.put("&prime;", "\u2032");
    HTML_ESCAPE_MAP.put("&Prime;", "\u2033");
    HTML_ESCAPE_MAP.put("&oline;", "\u203E");
    HTML_ESCAPE_MAP.put("&frasl;", "\u2044");
    HTML_ESCAPE_MAP.put("&weierp;", "\u2118");
    HTML_ESCAPE_MAP.put("&image;", "\u2111");
    HTML_ESCAPE_MAP.put("&real;", "\u211C");
    HTML_ESCAPE_MAP.put("&trade;", "\u2122");
    HTML_ESCAPE_MAP.put("&alefsym;", "\u2135");
    HTML_ESCAPE_MAP.put("&larr;", "\u2190");
    HTML_ESCAPE_MAP.put("&uarr;", "\u2191");
    HTML_ESCAPE_MAP.put("&rarr;", "\u2192");
    HTML_ESCAPE_MAP.put("&darr;", "\u2193");
    HTML_ESCAPE_MAP.put("&harr;", "\u2194");
    HTML_ESCAPE_MAP.put("&crarr;", "\u21B5");
    HTML_ESCAPE_MAP.put("&lArr;", "\u21D0");
    HTML_ESCAPE_MAP.put("&uArr;", "\u21D1");
    HTML_ESCAPE_MAP.put("&rArr;", "\u21D2");
    HTML_ESCAPE_MAP.put("&dArr;", "\u21D3");
    HTML_ESCAPE_MAP.put("&hArr;", "\u21D4");
    HTML_ESCAPE_MAP.put("&forall;", "\u2200");
    HTML_ESCAPE_MAP.put("&part;", "\u2202");
    HTML_ESCAPE_MAP.put("&exist;", "\u2203");
    HTML_ESCAPE_MAP.put("&empty;", "\u2205");
    HTML_ESCAPE_MAP.put("&nabla;", "\u2207");
    HTML_ESCAPE_MAP.put("&isin;", "\u2208");
    HTML_ESCAPE_MAP.put("&notin;", "\u2209");
    HTML_ESCAPE_MAP.put("&ni;", "\u220B");
    HTML_ESCAPE_MAP.put("&prod;", "\u220F");
    HTML_ESCAPE_MAP.put("&sum;", "\u2211");
    HTML_ESCAPE_MAP.put("&minus;", "\u2212");
    HTML_ESCAPE_MAP.put("&lowast;", "\u2217");
    HTML_ESCAPE_MAP.put("&radic;", "\u221A");
    HTML_ESCAPE_MAP.put("&prop;", "\u221D");
    HTML_ESCAPE_MAP.put("&infin;", "\u221E");
    HTML_ESCAPE_MAP.put("&ang;", "\u2220");
    HTML_ESCAPE_MAP.put("&and;", "\u2227");
    HTML_ESCAPE_MAP.put("&or;", "\u2228");
    HTML_ESCAPE_MAP.put("&cap;", "\u2229");
    HTML_ESCAPE_MAP.put("&cup;", "\u222A");
    HTML_ESCAPE_MAP.put("&int;", "\u222B");
    HTML_ESCAPE_MAP.put("&there4;", "\u2234");
    HTML_ESCAPE_MAP.put("&sim;", "\u223C");
    HTML_ESCAPE_MAP.put("&cong;", "\u2245");
    HTML_ESCAPE_MAP.put("&asymp;", "\u2248");
    HTML_ESCAPE_MAP.put("&ne;", "\u2260");
    HTML_ESCAPE_MAP.put("&equiv;", "\u2261");
    HTML_ESCAPE_MAP.put("&le;", "\u2264");
    HTML_ESCAPE_MAP.put("&ge;", "\u2265");
    HTML_ESCAPE_MAP.put("&sub;", "\u2282");
    HTML_ESCAPE_MAP.put("&sup;", "\u2283");
    HTML_ESCAPE_MAP.put("&sube;", "\u2286");
    HTML_ESCAPE_MAP.put("&supe;", "\u2287");
    HTML_ESCAPE_MAP.put("&oplus;", "\u2295");
    HTML_ESCAPE_MAP.put("&otimes;", "\u2297");
    HTML_ESCAPE_MAP.put("&perp;", "\u22A5");
    HTML_ESCAPE_MAP.put("&sdot;", "\u22C5");
    HTML_ESCAPE_MAP.put("&lceil;", "\u2308");
    HTML_ESCAPE_MAP.put("&rceil;", "\u2309");
    HTML_ESCAPE_MAP.put("&lfloor;", "\u230A");
    HTML_ESCAPE_MAP.put("&rfloor;", "\u230B");
    HTML_ESCAPE_MAP.put("&lang;", "\u2329");
    HTML_ESCAPE_MAP.put("&rang;", "\u232A");
    HTML_ESCAPE_MAP.put("&loz;", "\u25CA");
    HTML_ESCAPE_MAP.put("&spades;", "\u2660");
    HTML_ESCAPE_MAP.put("&clubs;", "\u2663");
    HTML_ESCAPE_MAP.put("&hearts;", "\u2665");
    HTML_ESCAPE_MAP.put("&diams;", "\u2666");
    HTML_ESCAPE_MAP.put("&OElig;", "\u0152");
    HTML_ESCAPE_MAP.put("&oelig;", "\u0153");
    HTML_ESCAPE_MAP.put("&Scaron;", "\u0160");
    HTML_ESCAPE_MAP.put("&scaron;", "\u0161");
    HTML_ESCAPE_MAP.put("&Yuml;", "\u0178");
    HTML_ESCAPE_MAP.put("&circ;", "\u02C6");
    HTML_ESCAPE_MAP.put("&tilde;", "\u02DC");
    HTML_ESCAPE_MAP.put("&ensp;", "\u2002");
    HTML_ESCAPE_MAP.put("&emsp;", "\u2003");
    HTML_ESCAPE_MAP.put("&thinsp;", "\u2009");
    HTML_ESCAPE_MAP.put("&zwnj;", "\u200C");
    HTML_ESCAPE_MAP.put("&zwj;", "\u200D");
    HTML_ESCAPE_MAP.put("&lrm;", "\u200E");
    HTML_ESCAPE_MAP.put("&rlm;", "\u200F");
    HTML_ESCAPE_MAP.put("&ndash;", "\u2013");
    HTML_ESCAPE_MAP.put("&mdash;", "\u2014");
    HTML_ESCAPE_MAP.put("&lsquo;", "\u2018");
    HTML_ESCAPE_MAP.put("&rsquo;", "\u2019");
    HTML_ESCAPE_MAP.put("&sbquo;", "\u201A");
    HTML_ESCAPE_MAP.put("&ldquo;", "\u201C");
    HTML_ESCAPE_MAP.put("&rdquo;", "\u201D");
    HTML_ESCAPE_MAP.put("&bdquo;", "\u201E");
    HTML_ESCAPE_MAP.put("&dagger;", "\u2020");
    HTML_ESCAPE_MAP.put("&Dagger;", "\u2021");
    HTML_ESCAPE_MAP.put("&permil;", "\u2030");
    HTML_ESCAPE_MAP.put("&lsaquo;", "\u2039");
    HTML_ESCAPE_MAP.put("&rsaquo;", "\u203A");
    HTML_ESCAPE_MAP.put("&euro;", "\u20AC");
    HTML_ESCAPE_MAP.put("&nbsp;", "\u00A0");
    HTML_ESCAPE_MAP.put("&iexcl;", "\u00A1");
    HTML_ESCAPE_MAP.put("&cent;", "\u00A2");
    HTML_ESCAPE_MAP.put("&pound;", "\u00A3");
    HTML_ESCAPE_MAP.put("&curren;", "\u00A4");
    HTML_ESCAPE_MAP.put("&yen;", "\u00A5");
    HTML_ESCAPE_MAP.put("&brvbar;", "\u00A6");
    HTML_ESCAPE_MAP.put("&sect;", "\u00A7");
    HTML_ESCAPE_MAP.put("&uml;", "\u00A8");
    HTML_ESCAPE_MAP.put("&copy;", "\u00A9");
    HTML_ESCAPE_MAP.put("&ordf;", "\u00AA");
    HTML_ESCAPE_MAP.put("&laquo;", "\u00AB");
    HTML_ESCAPE_MAP.put("&not;", "\u00AC");
    HTML_ESCAPE_MAP.put("&shy;", "\u00AD");
    HTML_ESCAPE_MAP.put("&reg;", "\u00AE");
    HTML_ESCAPE_MAP.put("&macr;", "\u00AF");
    HTML_ESCAPE_MAP.put("&deg;", "\u00B0");
    HTML_ESCAPE_MAP.put("&plusmn;", "\u00B1");
    HTML_ESCAPE_MAP.put("&sup2;", "\u00B2");
    HTML_ESCAPE_MAP.put("&sup3;", "\u00B3");
    HTML_ESCAPE_MAP.put("&acute;", "\u00B4");
    HTML_ESCAPE_MAP.put("&micro;", "\u00B5");
    HTML_ESCAPE_MAP.put("&para;", "\u00B6");
    HTML_ESCAPE_MAP.put("&middot;", "\u00B7");
    HTML_ESCAPE_MAP.put("&cedil;", "\u00B8");
    HTML_ESCAPE_MAP.put("&sup1;", "\u00B9");
    HTML_ESCAPE_MAP.put("&ordm;", "\u00BA");
    HTML_ESCAPE_MAP.put("&raquo;", "\u00BB");
    HTML_ESCAPE_MAP.put("&frac14;", "\u00BC");
    HTML_ESCAPE_MAP.put("&frac12;", "\u00BD");
    HTML_ESCAPE_MAP.put("&frac34;", "\u00BE");
    HTML_ESCAPE_MAP.put("&iquest;", "\u00BF");
    HTML_ESCAPE_MAP.put("&Agrave;", "\u00C0");
    HTML_ESCAPE_MAP.put("&Aacute;", "\u00C1");
    HTML_ESCAPE_MAP.put("&Acirc;", "\u00C2");
    HTML_ESCAPE_MAP.put("&Atilde;", "\u00C3");
    HTML_ESCAPE_MAP.put("&Auml;", "\u00C4");
    HTML_ESCAPE_MAP.put("&Aring;", "\u00C5");
    HTML_ESCAPE_MAP.put("&AElig;", "\u00C6");
    HTML_ESCAPE_MAP.put("&Ccedil;", "\u00C7");
    HTML_ESCAPE_MAP.put("&Egrave;", "\u00C8");
    HTML_ESCAPE_MAP.put("&Eacute;", "\u00C9");
    HTML_ESCAPE_MAP.put("&Ecirc;", "\u00CA");
    HTML_ESCAPE_MAP.put("&Euml;", "\u00CB");
    HTML_ESCAPE_MAP.put("&Igrave;", "\u00CC");
    HTML_ESCAPE_MAP.put("&Iacute;", "\u00CD");
    HTML_ESCAPE_MAP.put("&Icirc;", "\u00CE");
    HTML_ESCAPE_MAP.put("&Iuml;", "\u00CF");
    HTML_ESCAPE_MAP.put("&ETH;", "\u00D0");
    HTML_ESCAPE_MAP.put("&Ntilde;", "\u00D1");
    HTML_ESCAPE_MAP.put("&Ograve;", "\u00D2");
    HTML_ESCAPE_MAP.put("&Oacute;", "\u00D3");
    HTML_ESCAPE_MAP.put("&Ocirc;", "\u00D4");
    HTML_ESCAPE_MAP.put("&Otilde;", "\u00D5");
    HTML_ESCAPE_MAP.put("&Ouml;", "\u00D6");
    HTML_ESCAPE_MAP.put("&times;", "\u00D7");
    HTML_ESCAPE_MAP.put("&Oslash;", "\u00D8");
    HTML_ESCAPE_MAP.put("&Ugrave;", "\u00D9");
    HTML_ESCAPE_MAP.put("&Uacute;", "\u00DA");
    HTML_ESCAPE_MAP.put("&Ucirc;", "\u00DB");
    HTML_ESCAPE_MAP.put("&Uuml;", "\u00DC");
    HTML_ESCAPE_MAP.put("&Yacute;", "\u00DD");
    HTML_ESCAPE_MAP.put("&THORN;", "\u00DE");
    HTML_ESCAPE_MAP.put("&szlig;", "\u00DF");
    HTML_ESCAPE_MAP.put("&agrave;", "\u00E0");
    HTML_ESCAPE_MAP.put("&aacute;", "\u00E1");
    HTML_ESCAPE_MAP.put("&acirc;", "\u00E2");
    HTML_ESCAPE_MAP.put("&atilde;", "\u00E3");
    HTML_ESCAPE_MAP.put("&auml;", "\u00E4");
    HTML_ESCAPE_MAP.put("&aring;", "\u00E5");
    HTML_ESCAPE_MAP.put("&aelig;", "\u00E6");
    HTML_ESCAPE_MAP.put("&ccedil;", "\u00E7");
    HTML_ESCAPE_MAP.put("&egrave;", "\u00E8");
    HTML_ESCAPE_MAP.put("&eacute;", "\u00E9");
    HTML_ESCAPE_MAP.put("&ecirc;", "\u00EA");
    HTML_ESCAPE_MAP.put("&euml;", "\u00EB");
    HTML_ESCAPE_MAP.put("&igrave;", "\u00EC");
    HTML_ESCAPE_MAP.put("&iacute;", "\u00ED");
    HTML_ESCAPE_MAP.put("&icirc;", "\u00EE");
    HTML_ESCAPE_MAP.put("&iuml;", "\u00EF");
    HTML_ESCAPE_MAP.put("&eth;", "\u00F0");
    HTML_ESCAPE_MAP.put("&ntilde;", "\u00F1");
    HTML_ESCAPE_MAP.put("&ograve;", "\u00F2");
    HTML_ESCAPE_MAP.put("&oacute;", "\u00F3");
    HTML_ESCAPE_MAP.put("&ocirc;", "\u00F4");
    HTML_ESCAPE_MAP.put("&otilde;", "\u00F5");
    HTML_ESCAPE_MAP.put("&ouml;", "\u00F6");
    HTML_ESCAPE_MAP.put("&divide;", "\u00F7");
    HTML_ESCAPE_MAP.put("&oslash;", "\u00F8");
    HTML_ESCAPE_MAP.put("&ugrave;", "\u00F9");
    HTML_ESCAPE_MAP.put("&uacute;", "\u00FA");
    HTML_ESCAPE_MAP.put("&ucirc;", "\u00FB");
    HTML_ESCAPE_MAP.put("&uuml;", "\u00FC");
    HTML_ESCAPE_MAP.put("&yacute;", "\u00FD");
    HTML_ESCAPE_MAP.put("&thorn;", "\u00FE");
    HTML_ESCAPE_MAP.put("&yuml;", "\u00FF");
    // These are the markup-significant characters. The output is never rescanned, so "&amp;lt;"
    // becomes "&lt;", not "<".
    HTML_ESCAPE_MAP.put("&quot;", "\"");
    HTML_ESCAPE_MAP.put("&amp;", "&");
    HTML_ESCAPE_MAP.put("&lt;", "<");
    HTML_ESCAPE_MAP.put("&gt;", ">");
    HTML_ESCAPE_MAP.put("&apos;", "'");
  };

  /**
   * Each '&' starts a reference that runs to the next ';', to the character before the next '&',
   * or to the end of the text, and everything else is copied as is. For example "a & b &lt;" gives
   * "a & b <": the first scan stops before the second '&', and "& b " is not a key, so it goes out
   * unchanged.
   */
  public static String unescapeHtml(String html) {
    String str;
    // TextUtils.isEmpty is true for both null and a zero-length string, so neither reaches the
    // loop and "" is returned; the do-while below can therefore read chars[0] without a length
    // check.
    if (TextUtils.isEmpty(html)) {
      str = "";
    } else {
      StringBuilder sb = new StringBuilder();
      // Indexes into this char array are UTF-16 units, the same indexes that substring uses on
      // html, so both can share begin and i.
      char[] chars = html.toCharArray();
      int i = 0;
      // Each pass consumes either one ordinary character or one whole reference, so i only moves
      // forward and the loop ends once i reaches chars.length.
      do {
        if (chars[i] == '&') {
          // begin keeps the position of the '&' so that either branch can cut the reference out of
          // html after i has moved.
          int begin = i;
          // The ';' test runs first and the scan stops at the last index, so i stays inside the
          // array even when no ';' follows. It also stops before the next '&', so a lone '&'
          // leaves a later entity alone. Afterwards i rests on the ';', on the character before
          // that '&', or on the final character.
          while ((chars[i] != ';') && (i < chars.length - 1) && (chars[i + 1] != '&')) {
            i++;
          }
          // The bounds check keeps a trailing '&' from reading past the array; such an '&' takes
          // the named path, becomes the one-char entity "&" and is copied unchanged.
          if (begin + 1 < chars.length && chars[begin + 1] == '#') {
            // numeric character reference, e.g. &#169;
            int codePoint = Integer.parseInt(html.substring(begin + 2, chars[i] == ';' ? i : i + 1), 10);
            // The digits lie between "&#" and the ';'. For "&#169;" at index 0, i is 5 and
            // substring(2, 5) is "169", so U+00A9 is appended. Code points above U+FFFF come back
            // from toChars as two chars.
            sb.append(Character.toChars(codePoint));
            // Steps past the ';' or the last digit, so the next pass starts right after the
            // reference; when the reference ran to the end of the text this makes i equal
            // chars.length and ends the loop.
            i++;
          } else {
            // Moving one past the ';' makes the substring include it, which matches the map keys.
            // For "&amp;" at index 0 the scan stops at 4, and entity is substring(0, 5).
            i++;
            // When the scan stopped before another '&' or at the end of the text, this substring
            // has no ';', so it cannot equal any key.
            String entity = html.substring(begin, i);
            // Matching is exact, so "&AMP;", or an unterminated "&lt" at the end of the text, is
            // not found and goes out as written, '&' included.
            if (HTML_ESCAPE_MAP.containsKey(entity))
              sb.append(HTML_ESCAPE_MAP.get(entity));
            else
              sb.append(entity);
          }
        } else {
          // Ordinary characters, a lone ';' among them, are copied one char at a time, so a
          // surrogate pair passes through as its two chars in order.
          sb.append(chars[i]);
          i++;
        }
      } while (i < chars.length);
      str = sb.toString();
    }
    return str;
  }
}
