import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

/**
 * Compiles small test sources of the package shop.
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
            Matcher name = Pattern.compile("class (\\w+)").matcher(source);
            assertTrue(name.find());
            Path file = sourceDir.resolve(name.group(1) + ".java");
            Files.writeString(file, source);
            arguments.add(file.toString());
        }
        assertTrue(ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])) == 0);
        return classes;
    }
}
