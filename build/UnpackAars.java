import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Copies the classes of every AAR in a folder (its classes.jar and libs/*.jar) into a class folder. */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);
        if (!Files.isDirectory(Paths.get(args[0]))) return;
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            // The entry stream is closed by unpackJar's try-with-resources.
                            unpackJar(zip.getInputStream(e), out);
                        }
                    }
                }
            }
        }
    }

    private static void unpackJar(InputStream in, Path out) throws Exception {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path target = out.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the output folder, such as ../x.class, are
                // skipped.
                if (!target.startsWith(out)) continue;
                Files.createDirectories(target.getParent());
                Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
