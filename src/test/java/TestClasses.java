/*
 * Writes each source into src/shop under a given directory and compiles all of them in one javac
 * call into classes, so they can refer to each other. jar then builds in a fresh directory and
 * copies every class file into the jar.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/**
 * Compiles small test sources of the package shop and packs them into jars.
 */
public class TestClasses
{
    /**
     * Compiles the given sources (each one class of the package shop) into dir/classes.
     */
    public static Path compile(Path dir, String... sources) throws IOException
    {
        Path sourceDir = Files.createDirectories(dir.resolve("src/shop"));
        Path classes = Files.createDirectories(dir.resolve("classes"));
        List<String> arguments = new ArrayList<>(List.of("-d", classes.toString()));
        for (String source : sources)
        {
            // The first word after class names the file, since javac wants a public class in a
            // file of that name.
            Matcher name = Pattern.compile("class (\\w+)").matcher(source);
            assertTrue(name.find());
            Path file = sourceDir.resolve(name.group(1) + ".java");
            Files.writeString(file, source);
            arguments.add(file.toString());
        }
        // Null streams leave javac on the standard ones; a nonzero result fails the test.
        assertTrue(ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])) == 0);
        return classes;
    }

    /**
     * Compiles the sources and packs their classes into the jar.
     */
    public static void jar(Path jar, String... sources) throws IOException
    {
        Path classes = compile(Files.createTempDirectory(jar.getParent(), "build"), sources);
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             Stream<Path> files = Files.walk(classes))
        {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
            {
                // Entries are named relative to classes, e.g. shop/Cart.class, with any backslash
                // turned into the slash that jar names use.
                out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
    }
}
