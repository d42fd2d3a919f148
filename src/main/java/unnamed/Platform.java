package unnamed;

public final class Platform {
    public static boolean isMacOSX() {
        return System.getProperty("os.name").startsWith("Mac OS X");
    }

    private Platform() {
    }
}
