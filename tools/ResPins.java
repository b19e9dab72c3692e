/*
 * Pins resource ids in two passes over res. R.java is parsed into a map of resource type to field
 * name to integer. Every @id/ or @+id/ reference in non-values XML is declared in values/ids.xml.
 * Then every resource defined under res, including those new id items, is looked up in that map
 * and written to values/public.xml. Any lookup miss stops the run before public.xml is written.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Pins every resource that res/ defines to the id that the committed R.java gives it.
 * Run by the build (generate-resources, before aapt): java tools/ResPins.java R.java res
 * It writes res/values/ids.xml (every id that res/ names, declared so that it can be pinned) and
 * res/values/public.xml (one line per defined resource). A new resource needs no hand work:
 * it is pinned at the next build, and the build fails if R.java has no id for it.
 */
public class ResPins {
    /**
     * Needs whitespace right after int, so int[] styleable fields never match; Integer.decode
     * accepts both the hex and decimal forms.
     */
    static final Pattern FIELD = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)");
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|string-array|integer-array|array|integer|bool|attr|item|plurals)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
    static final Pattern TYPE = Pattern.compile("\\btype=\"(\\w+)\"");
    static final Pattern ID_USE = Pattern.compile("@\\+?id/(\\w+)");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            // Each field is filed under the most recent class line above it, e.g. fields after
            // "class string {" go under string.
            if (c.find()) type = c.group(1);
            Matcher f = FIELD.matcher(line);
            if (type != null && f.find())
                r.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
        }
        Path res = Path.of(args[1]);
        Path values = res.resolve("values");
        Files.createDirectories(values);
        // every id that a layout or menu names is declared here, so that it can be pinned
        TreeMap<String, Boolean> used = new TreeMap<>();
        try (Stream<Path> files = Files.walk(res)) {
            // Files.walk also descends into nested directories; any directory whose name starts
            // with values is skipped, so ids.xml and the value files are never scanned for
            // references.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml")
                    && !f.getParent().getFileName().toString().startsWith("values"))::iterator) {
                Matcher m = ID_USE.matcher(Files.readString(file, StandardCharsets.UTF_8));
                while (m.find()) used.put(m.group(1), true);
            }
        }
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Made by tools/ResPins.java from R.java at each build. -->\n<resources>\n");
        for (String id : used.keySet()) ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // Written before the defined-resource scan below, so its type="id" items are read back as
        // id resources and get pinned too.
        write(values.resolve("ids.xml"), ids.append("</resources>\n").toString());

        Map<String, String> defined = new TreeMap<>();
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : (Iterable<Path>) dirs.sorted()::iterator) {
                // The qualifier is dropped, so drawable-hdpi and drawable both give drawable, and
                // values-fr is treated as values.
                String dirType = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                        String name = file.getFileName().toString();
                        if (!dirType.equals("values")) {
                            // Strips the extension and a .9 before it, so icon.9.png in
                            // drawable-hdpi becomes drawable/icon. Copies in other qualifier
                            // folders collapse onto the same key.
                            defined.put(dirType + "/" + name.replaceAll("(\\.9)?\\.\\w+$", ""), dirType);
                        } else if (!name.equals("public.xml")) {
                            // Comments are removed first, so commented-out entries are not
                            // counted.
                            String xml = Files.readString(file, StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", "");
                            Matcher v = VALUE.matcher(xml);
                            while (v.find()) {
                                String tag = v.group(1);
                                Matcher t = TYPE.matcher(v.group(2) + v.group(4));
                                // An item without a type attribute, such as one inside a style or
                                // array, gives null and is dropped. Every tag ending in array maps
                                // to array.
                                String kind = tag.equals("item") ? (t.find() ? t.group(1) : null)
                                        : tag.endsWith("array") ? "array" : tag.equals("bool") ? "bool" : tag;
                                if (kind != null) defined.put(kind + "/" + v.group(3), kind);
                            }
                        }
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Made by tools/ResPins.java from R.java at each build. -->\n<resources>\n");
        boolean missing = false;
        for (String key : defined.keySet()) {
            String kind = key.substring(0, key.indexOf('/')), name = key.substring(key.indexOf('/') + 1);
            // R field names use underscores where resource names have dots, e.g. style Theme.App
            // is looked up as Theme_App.
            Integer id = r.getOrDefault(kind, Map.of()).get(name.replace('.', '_'));
            if (id == null) {
                System.err.println("ResPins: R.java has no id for " + key);
                missing = true;
                continue;
            }
            // %08x pads to eight hex digits, e.g. 2131034112 becomes 0x7f050000. %n is the
            // platform line separator.
            pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", kind, name, id));
        }
        // Every missing key is reported before exiting, and the previous public.xml is left as it
        // was.
        if (missing) System.exit(1);
        write(values.resolve("public.xml"), pub.append("</resources>\n").toString());
    }

    static void write(Path path, String text) throws IOException {
        // Identical content is not rewritten, so the file and its modification time stay
        // untouched.
        if (!Files.exists(path) || !Files.readString(path, StandardCharsets.UTF_8).equals(text))
            Files.writeString(path, text, StandardCharsets.UTF_8);
    }
}
