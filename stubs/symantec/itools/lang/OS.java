// Stand-in for the OS class of the symantec.itools library, which no registry serves: tells the
// platform from the os.name property.
package symantec.itools.lang;

public class OS {
    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }
}
