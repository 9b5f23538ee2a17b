/*
 * Prepares Android resources for a plain JVM build, with main as the only entry point. It unpacks
 * each AAR into target/aar/<name> and merges its jars into a classes directory, using stamp files
 * so reruns skip finished work. It then rewrites the AARs' values XML in place with fixResources,
 * builds one aapt command line from the project and AAR res directories, and runs it. The steps
 * must run in that order: fixResources needs the unpacked files, and aapt must see the rewritten
 * ones.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run at generate-sources (java build/PrepareResources.java target):
 * unpacks the AAR dependencies that maven-dependency-plugin copied to target/aars (classes into
 * target/classes or target/test-classes), makes their res/ readable by Debian's aapt (1), runs aapt
 * over src/main/res and the AARs' res/ to make R sources and target/resources.ap_, and writes
 * Robolectric's test_config.properties.
 */
public class PrepareResources {
    /**
     * Added after the AAR packages, so --extra-packages also gets an R for each of these.
     */
    static final String[] OWN_PACKAGES = {"com.fenvozo.stovesdk.feed", "com.daltario.chaosmasterspatch"};
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Group 1 is the attribute text, group 3 the body. For <attr name="a" format="color"/>, group
     * 1 is ' name="a" format="color"' and group 3 is null. DOTALL lets a body with enum or flag
     * children span lines.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\b([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Made absolute so the aapt arguments and the written properties hold full paths; base is
        // the project directory above target.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path base = target.getParent();
        Path unpacked = target.resolve("aar");
        // Names of the main AARs, so a test AAR with the same file name is not unpacked again into
        // test-classes.
        Set<String> mainAars = new TreeSet<>();
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // list returns the files sorted, so resDirs, and with it the -S order, follows the AAR
        // file names.
        for (Path aar : list(target.resolve("aars/main"))) {
            mainAars.add(aar.getFileName().toString());
            Path dir = unpack(aar, unpacked, target.resolve("classes"));
            Path res = dir.resolve("res");
            // A res directory with no regular file anywhere below it is not passed to aapt.
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res);
            }
            // Throws if the manifest has no package attribute, which ends the build. The
            // LinkedHashSet drops repeated packages and keeps first-seen order.
            packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            if (!mainAars.contains(aar.getFileName().toString())) {
                unpack(aar, unpacked, target.resolve("test-classes"));
            }
        }
        // Runs after every AAR is unpacked and before aapt, rewriting the unpacked files in place.
        fixResources(resDirs);

        packages.addAll(Arrays.asList(OWN_PACKAGES));
        // Created because -A is always passed to aapt.
        Files.createDirectories(base.resolve("src/main/assets"));
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        // Each AAR res set follows the project's own src/main/res.
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // --extra-packages takes a colon-separated list; aapt writes an R for each package besides
        // com.fenvozo.stovesdk.
        cmd.addAll(Arrays.asList("-A", base.resolve("src/main/assets").toString(),
                "--custom-package", "com.fenvozo.stovesdk",
                "--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero aapt exit stops the build before the test config is written.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.fenvozo.stovesdk\n");
    }

    /**
     * A missing directory gives an empty list rather than an error.
     */
    static List<Path> list(Path dir) throws IOException {
        List<Path> result = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.aar")) {
                stream.forEach(result::add);
            }
        }
        Collections.sort(result);
        return result;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var walk = Files.walk(dir)) {
            return walk.anyMatch(Files::isRegularFile);
        }
    }

    /** Unzips an AAR once, and its classes.jar and libs/*.jar into classesDir. */
    static Path unpack(Path aar, Path unpacked, Path classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = unpacked.resolve(name);
        // One stamp per classes directory, so an AAR used by both main and test gets its jars into
        // each. The stamp is created only after all unzipping, so an interrupted unpack runs
        // again.
        Path stamp = dir.resolve(".done-" + classesDir.getFileName());
        if (Files.exists(stamp)) {
            return dir;
        }
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                stream.forEach(jars::add);
            }
        }
        // classes.jar goes first, then libs jars. A later jar's entry replaces an earlier one with
        // the same path.
        for (Path jar : jars) {
            unzip(Files.newInputStream(jar), classesDir);
        }
        Files.createFile(stamp);
        return dir;
    }

    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Signature files and the jar manifest are not copied into the shared classes
                // directory.
                if (entryName.startsWith("META-INF/") && (entryName.endsWith(".SF") || entryName.endsWith(".RSA")
                        || entryName.endsWith(".DSA") || entryName.equals("META-INF/MANIFEST.MF"))) {
                    continue;
                }
                // An entry such as "../x" normalizes to a path outside the target directory and is
                // skipped.
                Path out = to.resolve(entryName).normalize();
                if (!out.startsWith(to)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created here because an archive may list a file without a
                    // separate directory entry.
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /**
     * aapt 1 reads neither &lt;id name="x"/&gt; nor an attr whose format is given again in a later
     * resource set: the first becomes &lt;item type="id"&gt;, the second a plain reference. aapt
     * reads the last -S set first, so the sets are walked from the last.
     */
    static void fixResources(List<Path> resDirs) throws IOException {
        // Names of attrs already given a definition in the sets walked so far.
        Set<String> defined = new HashSet<>();
        // A reversed copy, so the caller's list and the -S order stay as they were.
        List<Path> baseFirst = new ArrayList<>(resDirs);
        Collections.reverse(baseFirst);
        for (Path res : baseFirst) {
            List<Path> files;
            try (var walk = Files.walk(res)) {
                // Matches XML in any directory whose name starts with "values", such as
                // values-v21. Paths are sorted so the files are walked in a fixed order.
                files = walk.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                        && f.toString().endsWith(".xml")).sorted().toList();
            }
            // Merged only after the whole set is walked, so two definitions of one attr within the
            // same set are both kept.
            Set<String> definedHere = new HashSet<>();
            for (Path file : files) {
                String text = Files.readString(file);
                String fixed = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                Matcher m = ATTR.matcher(fixed);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    Matcher name = NAME.matcher(m.group(1));
                    String attrName = name.find() ? name.group(1) : "";
                    // A definition has a format attribute or child elements in its body. A bare
                    // <attr name="a"/> is only a reference.
                    boolean hasDefinition = m.group(1).contains("format=") || (m.group(3) != null && m.group(3).contains("<"));
                    String replacement = m.group();
                    if (hasDefinition) {
                        // If a later set has already defined "a", <attr name="a"
                        // format="string">…</attr> here becomes <attr name="a"/>, and its body is
                        // dropped.
                        if (defined.contains(attrName)) {
                            replacement = "<attr name=\"" + attrName + "\"/>";
                        } else {
                            definedHere.add(attrName);
                        }
                    }
                    // quoteReplacement stops "$" or "\" in the attr text from being read as group
                    // references.
                    m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                }
                m.appendTail(sb);
                fixed = sb.toString();
                // Unchanged files are not rewritten. On a rerun everything is already in the
                // output form, so nothing changes.
                if (!fixed.equals(text)) {
                    Files.writeString(file, fixed);
                }
            }
            defined.addAll(definedHere);
        }
    }
}
