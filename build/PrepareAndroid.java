// Build helper, run by exec-maven-plugin through the JDK's single-file launcher during generate-sources:
// java build/PrepareAndroid.java <basedir> <target> <package aapt must not generate>
//  1. unzips each AAR copied by maven-dependency-plugin, and its classes.jar into target/classes
//     (test-only AARs into target/aar/test-classes, which surefire adds to its class path)
//  2. runs aapt over src/main/res and the AARs' res/: R sources and the resources apk
//  3. writes com/android/tools/test_config.properties, which Robolectric reads
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Unpacks the AARs under target/aar/main and target/aar/test, then runs aapt once over the app's
 * resources plus each main AAR's non-empty res folder, then writes a properties file naming the
 * manifest, the resource apk and the manifest's package. The aapt command is built up inside the
 * AAR loop, so extraction has to finish before aapt starts. The third argument is a package that
 * is kept out of --extra-packages.
 */
public class PrepareAndroid {
    public static void main(String[] a) throws Exception {
        Path base = Paths.get(a[0]), target = Paths.get(a[1]);
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), apk = target.resolve("resources.ap_");
        Path gen = target.resolve("generated-sources/aapt");
        // -f overwrites old outputs, -m writes R files into package folders under -J, and
        // --auto-add-overlay lets the AAR res folders add resources the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        // A sorted set keeps --extra-packages free of duplicates and the same from one run to the
        // next.
        Set<String> packages = new TreeSet<>();
        Set<String> mainNames = new HashSet<>();
        // main is scanned before test, so mainNames is complete by the time test AARs are checked
        // against it.
        for (String kind : List.of("main", "test")) {
            Path dir = target.resolve("aar/" + kind);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            // Sorting fixes the order of the -S overlays.
            try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            for (Path aar : aars) {
                String name = aar.getFileName().toString();
                boolean isMain = kind.equals("main");
                // A test AAR with the same file name as a main one is skipped; the main copy has
                // already put its classes in target/classes.
                if (isMain) mainNames.add(name); else if (mainNames.contains(name)) continue;
                Path out = target.resolve("aar/exploded/" + name);
                unzip(aar, out);
                Path classes = isMain ? target.resolve("classes") : target.resolve("aar/test-classes");
                if (Files.exists(out.resolve("classes.jar"))) unzip(out.resolve("classes.jar"), classes);
                Path res = out.resolve("res");
                // Test AARs add only classes, never resources.
                if (!isMain || !Files.isDirectory(res)) continue;
                // A res tree holding only folders is left out; the continue runs after the stream
                // is closed and moves on to the next AAR.
                try (Stream<Path> s = Files.walk(res)) { if (s.noneMatch(Files::isRegularFile)) continue; }
                cmd.add("-S");
                cmd.add(res.toString());
                String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                // No manifest or no package attribute gives null, which adds nothing.
                if (pkg != null && !pkg.equals(a[2])) packages.add(pkg);
            }
        }
        Files.createDirectories(gen);
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
                "-F", apk.toString(), "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output to this process's console, and waitFor blocks until aapt
        // exits.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) { System.err.println("aapt failed: " + String.join(" ", cmd)); System.exit(rc); }

        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Properties pr = new Properties();
        pr.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        pr.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        // setProperty rejects a null value, so the app manifest must declare a package.
        pr.setProperty("android_custom_package", manifestPackage(manifest));
        try (Writer w = Files.newBufferedWriter(props)) { pr.store(w, "written by build/PrepareAndroid.java"); }
    }

    static String manifestPackage(Path m) throws IOException {
        if (!Files.exists(m)) return null;
        // Takes the first double-quoted package attribute inside the manifest tag: for <manifest
        // xmlns:android="…" package="com.a.b"> this gives com.a.b; a single-quoted value gives
        // null.
        Matcher mm = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(m));
        return mm.find() ? mm.group(1) : null;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dest are skipped, folders are made
                // on demand, and META-INF/ is left out so jar manifests and signatures never reach
                // the class folders.
                if (e.isDirectory() || !f.startsWith(dest) || e.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(f.getParent());
                // Copies only the current entry's bytes; REPLACE_EXISTING lets reruns overwrite
                // earlier output.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
