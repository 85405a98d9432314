// Stand-in for the host platform: returns the text as given, args filled in (String.format) when given.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String id, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
