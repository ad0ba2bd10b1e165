package jes.utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.springframework.web.multipart.MultipartFile;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class StringUtil
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private StringUtil()
    {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** True for a missing object (null) or an empty text. */
    public static boolean isEmpty(Object o)
    {
        return o == null || o instanceof CharSequence && ((CharSequence) o).length() == 0;
    }

    /** True for a missing upload or one without content (no file chosen). */
    public static boolean isEmpty(MultipartFile file)
    {
        return file == null || file.isEmpty();
    }

    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s)
    {
        return !isBlank(s);
    }

    /** True for a blank text or the text "null" (as a null value often arrives from a page). */
    public static boolean isNullValue(String s)
    {
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    /** True for a Y flag (y or Y). */
    public static boolean isY(String s)
    {
        return "Y".equalsIgnoreCase(s);
    }

    /** A random UUID, see {@link IdUtil#getUUID()}. */
    public static String getUUID()
    {
        return IdUtil.getUUID();
    }

    /** The display text of a coded item: "id-name". */
    public static String idNameText(String id, String name)
    {
        return id + "-" + name;
    }

    /** The parts joined with a tab; a null part counts as "". */
    public static String safeJoin(String... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
            {
                sb.append('\t');
            }
            sb.append(parts[i] == null ? "" : parts[i]);
        }
        return sb.toString();
    }

    /** The text cut to at most maxLength characters; null stays null. */
    public static String safeCut(String s, int maxLength)
    {
        return s == null || s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    /** The number rounded half up to scale decimals, e.g. (2.345, 2) gives "2.35". */
    public static String doubleToString(double d, int scale)
    {
        return BigDecimal.valueOf(d).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** The object as JSON text (Jackson). */
    public static String jsonFromObject(Object o)
    {
        try
        {
            return MAPPER.writeValueAsString(o);
        }
        catch (JsonProcessingException e)
        {
            throw new IllegalArgumentException("Cannot write JSON of " + o.getClass().getName(), e);
        }
    }

    /** The object of the given class read from JSON text (Jackson). */
    public static <T> T objectFormJson(String json, Class<T> type)
    {
        try
        {
            return MAPPER.readValue(json, type);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Cannot read " + type.getName() + " from JSON: " + json, e);
        }
    }
}
