/*
 * Parses a text stream line by line into the inherited Hashtable and reads values back through
 * typed getters with defaults; Mview's project file and the cockpit file both go through it.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

// A project's settings, kept as key=value lines; a boolean array is written comma-separated. A
// missing key reads as "", false, or an empty array.
public class Project extends Hashtable {

    public void load(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        for (String line; (line = reader.readLine()) != null; ) {
            int equals = line.indexOf('=');
            // Needs a non-empty key before the first '=': "=x" and lines without '=' are skipped,
            // and "a = b = c" stores key "a" with value "b = c". A repeated key keeps its last
            // value.
            if (equals > 0) {
                put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : (String) value;
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        // The match is case-sensitive, so "True" reads as false.
        return getString(key).equals("true");
    }

    public boolean[] getBooleanArray(String key) {
        String value = getString(key);
        if (value.length() == 0) {
            return new boolean[0];
        }
        String items[] = value.split(",");
        boolean values[] = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = items[i].trim().equals("true");
        }
        return values;
    }
}
