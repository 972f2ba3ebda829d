import java.util.Locale;

// The client's language settings.
public class Translate {
    public static String getLocale() {
        // Locale.toString gives language and country, as "en_US".
        return Locale.getDefault().toString();
    }
}
