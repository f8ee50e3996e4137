package serial.ffm;

/**
 * The systems these bindings cover. The unix facades switch on current() to pick the Linux or Mac
 * struct classes.
 */
public enum OS {
    Linux,
    Mac,
    Windows;

    /**
     * Tells the running system from the os.name property, read on every call.
     */
    public static OS current() {
        final var name = System.getProperty("os.name", "");
        if (name.startsWith("Linux")) {
            return Linux;
        }
        if (name.startsWith("Mac")) {
            return Mac;
        }
        if (name.startsWith("Windows")) {
            return Windows;
        }
        throw new IllegalStateException("unsupported os.name: " + name);
    }
}
