/*
 * Converts between Date values and strings in several fixed patterns. The two Gson adapters send
 * JSON dates through the API pattern, the view helpers use the default-locale date and date-time
 * formats, and a set of source-specific methods parse a timestamp (mostly read as GMT) and render
 * either a fixed display pattern or a short age through formatTimeFromNow. The public DateFormat
 * fields are single shared instances reused by every caller, and parseCmsDate changes the time
 * zone of cmsFormat on each call. Most parsing methods catch every failure and return null, "", "
 * at " or the input string instead of throwing.
 */
package rs.wm.appbuilder.library.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Used by formatDateApi and parseStringApi, and so by both Gson adapters; "zzz" reads and
     * writes a general time zone name, and a new formatter is built on each call.
     */
    private static final String DATE_FORMAT_API = "yyyy-MM-dd'T'HH:mm:ss.SSS zzz";
    /**
     * Shared formatters built with the default locale and, apart from cmsFormat after parseCmsDate
     * runs, the default time zone.
     */
    public static final DateFormat googleDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateFormat googleMonthFormatter = new SimpleDateFormat("dd MMM");
    public static final DateFormat googleYearFormatter = new SimpleDateFormat("dd MMM yyyy");
    public static final DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * parseCmsDate sets this instance to GMT before each parse, so formatting with it before any
     * parse uses the device zone.
     */
    public static final DateFormat cmsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss");

    /**
     * Reads the element as a string and parses it with the API pattern; a value that does not
     * match is logged and becomes a null Date instead of a JsonParseException.
     */
    public static class GsonDateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                throws JsonParseException {
            final String value = json.getAsJsonPrimitive().getAsString();
            return parseStringApi(value);
        }

    }

    /**
     * Writes each Date as a string primitive in the API pattern, so values round-trip through
     * GsonDateDeserializer.
     */
    public static class GsonDateSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(formatDateApi(src));
        }
    }

    /**
     * A null date yields null without touching the formatter.
     */
    private static String formatDate(final DateFormat dateFormat, final Date date) {
        return date != null ? dateFormat.format(date) : null;
    }

    /**
     * Any exception, including a null string or text that does not match the pattern, is logged at
     * warning level and gives null, so callers must check the result.
     */
    public static Date parseString(final DateFormat dateFormat, final String stringDate) {
        Date result = null;
        try {
            result = dateFormat.parse(stringDate);
        } catch (final Exception e) {
            ALog.w(DateUtils.class, "parseString() " + stringDate + ", " + e.toString());
        }
        return result;
    }

    public static String formatDateApi(final Date date) {
        return formatDate(new SimpleDateFormat(DATE_FORMAT_API), date);
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseStringApi(final String stringDate) {
        return parseString(new SimpleDateFormat(DATE_FORMAT_API), stringDate);
    }

    /**
     * Uses the default style and locale, so parseStringViewDate only accepts text in the same form
     * this produces.
     */
    public static String formatDateViewDate(final Date date) {
        return formatDate(DateFormat.getDateInstance(), date);
    }

    public static Date parseStringViewDate(final String stringDate) {
        return parseString(DateFormat.getDateInstance(), stringDate);
    }

    public static String formatDateViewDateTime(final Date date) {
        return formatDate(DateFormat.getDateTimeInstance(), date);
    }

    public static Date parseStringViewDateTime(final String stringDate) {
        return parseString(DateFormat.getDateTimeInstance(), stringDate);
    }

    /**
     * Returns the abbreviated weekday name for a yyyy-MM-dd string, or "" on failure. The input is
     * read as GMT midnight and formatted in GMT, so the day is the same in every time zone.
     */
    public static String getNameOfDate(String date) {
        String outputText = "";

        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        DateFormat outputFormat = new SimpleDateFormat("EEE");
        outputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date parsed;
        try {
            parsed = inputFormat.parse(date);
            outputText = outputFormat.format(parsed);
        } catch (Throwable e) {
            Log.e("Util", e.getMessage());
        }
        return outputText;
    }

    /**
     * Returns null on any failure, including a null argument.
     */
    public static Date parseCmsDate(String date) {
        cmsFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date parsedDate = null;
        try {
            parsedDate = cmsFormat.parse(date);
        } catch (Throwable e) {
        }
        return parsedDate;
    }

    /**
     * Parses the value as GMT but formats it with outputFormat in the device time zone, giving
     * dd/MM/yyyy, or "" when parsing fails.
     */
    public static String formatDate(String dateString) {
        try {
            Date date = parseCmsDate(dateString);
            if (date != null) {
                return outputFormat.format(date);
            }
        } catch (Throwable e) {
        }

        return "";
    }
    
    /**
     * Parses in the default time zone and locale and returns dd/MM/yyyy, or "" if the text does
     * not match or is null.
     */
    public static String parseAndFormatVimeoDate(String dateString) {
        Date date;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = parser.parse(dateString);
            if (date != null) {
                return outputFormat.format(date);
            }
        } catch (Throwable e) {
            ALog.w("Error while parsing and formatting date: " + e.getMessage());
        }
        return "";
    }

    /**
     * The "Z" pattern expects a numeric offset such as +0000; the result is "MMM dd" in the device
     * zone, or "" on failure.
     */
    public static String formatFacebookDate(String date) {
        String outputText = "";

        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        DateFormat outputFormat = new SimpleDateFormat("MMM dd");

        Date parsed;
        try {
            // Quotes become '*', then every '*' is removed, so quotes and any existing asterisks
            // are stripped before trimming.
            parsed = inputFormat.parse(date.replace('"', '*').replace("*", "").trim());
            outputText = outputFormat.format(parsed);
        } catch (Throwable e) {
            Log.e("Util", e.getMessage());
        }
        return outputText;

    }

    /**
     * On failure the input string is returned unchanged, not "".
     */
    public static String parseAndFormatGDate(String dateString) {
        try {
            return formatTimeFromNow(googleDateParser.parse(dateString));
        } catch (Throwable e) {

        }
        return dateString;
    }

    /**
     * The prefix is added even when parsing fails, so a bad input gives " at " alone.
     */
    public static String formatFacebookTime(String date) {
        String outputText = "";

        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        DateFormat outputFormat = new SimpleDateFormat("HH:mm");

        Date parsed;
        try {
            parsed = inputFormat.parse(date.replace('"', '*').replace("*", "").trim());
            outputText = outputFormat.format(parsed);
        } catch (Throwable e) {
            Log.e("Util", e.getMessage());
        }
        return " at " + outputText;
    }

    /**
     * The input uses English day and month names; simplified drops the year from the output.
     */
    public static String formatTwitterTime(String date, boolean simplified) {
        String outputText = "";

        DateFormat inputFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        DateFormat outputFormat = new SimpleDateFormat(simplified ? "dd MMM" : "dd MMM yyyy");

        Date parsed;
        try {
            parsed = inputFormat.parse(date.replace('"', '*').replace("*", "").trim());
            outputText = outputFormat.format(parsed);
        } catch (Throwable e) {
            Log.e("Util", e.getMessage());
        }
        return outputText;
    }

    /**
     * Expects milliseconds and no zone suffix; the text is read as GMT and "" is returned on
     * failure.
     */
    public static String formatSocialDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String s = "";

        try {
            s = formatTimeFromNow(inputFormat.parse(date));
        } catch (Throwable e) {
            
        }

        return s;
    } 
    
    public static String getTwitterDate(String date) {
        String outputText = "";

        DateFormat inputFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        DateFormat outputFormat = new SimpleDateFormat("dd MMM yy");

        Date parsed;
        try {
            parsed = inputFormat.parse(date.replace('"', '*').replace("*", "").trim());
            outputText = outputFormat.format(parsed);
        } catch (Throwable e) {
            Log.e("Util", e.getMessage());
        }
        return outputText;
    } 
    
    public static String getTwitterTime(String date) {
        String outputText = "";

        DateFormat inputFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        DateFormat outputFormat = new SimpleDateFormat("HH:mm");

        Date parsed;
        try {
            parsed = inputFormat.parse(date.replace('"', '*').replace("*", "").trim());
            outputText = outputFormat.format(parsed);
        } catch (Throwable e) {
            Log.e("Util", e.getMessage());
        }
        return outputText;
    } 

    /**
     * Control characters such as a trailing newline are removed first, since any extra text after
     * the seconds would make the parse fail.
     */
    public static String parseAndformatGoogleDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String s ="";

        try {
            s = formatTimeFromNow(inputFormat.parse(date.replaceAll("\\p{Cntrl}", "")));
        } catch (Throwable e) {
            
        }

        return s;
    }

    public static String parseAndformatTwitterDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String s ="";

        try {
            s = formatTimeFromNow(inputFormat.parse(date.replaceAll("\\p{Cntrl}", "")));
        } catch (Throwable e) {
            
        }

        return s;
    }

    /**
     * Gives a relative age only when the date falls in the same GMT year and month as now and is
     * under 7 days old; anything else is written as dd.MM.yyyy in the device zone. Example: a
     * 5,400,000 ms difference is 5400 s, 90 m, 1 h and 0 days, so the result is "1h"; 3 days gives
     * "3d"; 10 s or less, or a future date with a negative difference, gives "now".
     */
    private static String formatTimeFromNow(Date date) {
        Calendar pastDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        pastDate.setTime(date);

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        try {
            if (pastDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) && pastDate.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                long diffMs = now.getTimeInMillis() - pastDate.getTimeInMillis();
                // The int cast holds because a difference within one month is far below the int
                // range in seconds.
                int diffSeconds = (int) (diffMs / 1000);
                int diffM = diffSeconds / 60;
                int diffH = diffM / 60;
                int diffDays = diffH / 24;

                if (diffDays < 7) {
                    return diffDays < 7 && diffDays > 0 ? diffDays + "d" : (diffH > 0) ? diffH + "h" : (diffM > 0) ? diffM + "m" : diffSeconds > 10 ? diffSeconds + "s" : "now";
                } 
            }
        } catch (Throwable e) {
            Log.e("DateUtils", e.getMessage());
        }
        return new SimpleDateFormat("dd.MM.yyyy").format(pastDate.getTime());
    }
    /**
     * Formats in the default time zone of the formatter, not the zone of the given Calendar.
     */
    public static String formatCurrentDate(Calendar c) {
        
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(c.getTime());
    }
    
    /**
     * Takes a whole number of seconds as text; a non-numeric string throws NumberFormatException
     * to the caller. Example: "3725" gives 1 h, 2 min, 5 s, so "01:02:05", while "125" has no
     * hours and gives "02:05".
     */
    public static String formatDuration(String durationString) {
        int duration = Integer.parseInt(durationString);
        int hours = duration / 3600;
        int minutes = (duration % 3600)/60;
        int seconds = (duration % 3600)%60;

        return hours == 0 ? String.format("%02d", minutes) + ":" + String.format("%02d", seconds) :
                String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

}
