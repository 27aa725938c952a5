/*
 * Builds two jars of a small shop application that differ only in what Order.place calls, runs
 * StartingPoint.main once on both with the key shop, and checks the files written beside the jars,
 * the printed output and an HTML report. Most tests read the results of that one run; the last
 * test runs main again with other arguments.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program once on two versions of a small application, as its user would.
 */
public class StartingPointTest
{
    /**
     * Both versions share these sources: Main calls Order.place then Cart.add, and only Order
     * differs between the jars.
     */
    private static final String LOG = "package shop; public class Log { static void write(String s) { System.out.println(s); } }";
    private static final String CART = "package shop; public class Cart { static void add() { Log.write(\"a\"); } static int total() { return 1; } }";
    private static final String MAIN = "package shop; public class Main { public static void main(String[] a) { Order.place(); Cart.add(); } }";

    @TempDir
    static Path dir;
    static String v1;
    static String v2;
    static String[] output;
    /**
     * The report is looked for in tmp under the working directory, outside the temporary
     * directory.
     */
    static Path results = Paths.get("").toAbsolutePath().resolve("tmp/Results.html");

    @BeforeAll
    static void runOnTwoVersions() throws Exception
    {
        Path lib = Files.createDirectories(dir.resolve("lib"));
        TestClasses.jar(lib.resolve("v1.jar"), LOG, CART, MAIN,
            "package shop; public class Order { static void place() { Cart.total(); Log.write(\"p\"); } }");
        TestClasses.jar(lib.resolve("v2.jar"), LOG, CART, MAIN,
            "package shop; public class Order { static void place() { Cart.total(); Cart.add(); } }");
        v1 = lib.resolve("v1.jar").toString();
        v2 = lib.resolve("v2.jar").toString();
        // Removing an earlier report lets the HTML test see only this run's file; deleting the
        // folder throws if other files are left in it.
        Files.deleteIfExists(results);
        Files.deleteIfExists(results.getParent());

        output = run("shop", "2", v1, v2);
    }

    /**
     * Captures what main prints by swapping both streams for buffers and restoring them in
     * finally, even when main throws; it returns stdout, then stderr.
     */
    private static String[] run(String... args)
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBytes, true));
        System.setErr(new PrintStream(errBytes, true));
        try
        {
            StartingPoint.main(args);
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { outBytes.toString(), errBytes.toString() };
    }

    /**
     * Names a file beside the jar, e.g. v1.jar with -callgraph.txt gives v1-callgraph.txt, and
     * with v2-diff.txt gives v1v2-diff.txt.
     */
    private static List<String> lines(String jar, String suffix) throws Exception
    {
        return Files.readAllLines(Paths.get(jar.replace(".jar", suffix)));
    }

    @Test
    void writesEachVersionsEdgesAndThePathsFromEveryNode() throws Exception
    {
        String common = "shop.Main.main shop.Order.place,shop.Main.main shop.Cart.add,shop.Order.place shop.Cart.total,shop.Cart.add shop.Log.write,";
        // Only v1 has Order.place calling Log.write, and only v2 has it calling Cart.add; line
        // order is not checked.
        assertEquals(Set.of((common + "shop.Order.place shop.Log.write").split(",")), new HashSet<>(lines(v1, "-callgraph.txt")));
        assertEquals(Set.of((common + "shop.Order.place shop.Cart.add").split(",")), new HashSet<>(lines(v2, "-callgraph.txt")));

        // -callgraphNumbers.txt holds the same edges, line for line, as node indices.
        List<String> edges = lines(v1, "-callgraph.txt");
        List<String> numbers = lines(v1, "-callgraphNumbers.txt");
        List<String> paths = lines(v1, "-callgraphPaths.txt");
        Map<String, String> index = new HashMap<>();
        // Lines of both files are paired by position to learn each name's index, and each edge
        // must appear as a two-node path.
        for (int i = 0; i < edges.size(); i++)
        {
            String[] names = edges.get(i).split(" ");
            String[] indices = numbers.get(i).split(" ");
            index.put(names[0], indices[0]);
            index.put(names[1], indices[1]);
            assertTrue(paths.contains("[" + indices[0] + ", " + indices[1] + "]"), numbers.get(i));
        }
        // Main.main to Order.place to Log.write is a longer path that v1's edges allow.
        assertTrue(paths.contains("[" + index.get("shop.Main.main") + ", " + index.get("shop.Order.place") + ", " + index.get("shop.Log.write") + "]"));
    }

    @Test
    void printsTheMatricesOfEachVersion()
    {
        // Splitting gives one more piece than there are matches, so Final must appear exactly
        // twice, once per jar.
        assertEquals(2, output[0].split("Final").length - 1);
        assertTrue(output[0].contains(v1 + " processed successfully."));
        assertTrue(output[0].contains(v2 + " processed successfully."));
    }

    @Test
    void marksTheEdgesThatOnlyOneVersionHas() throws Exception
    {
        List<String> diff = lines(v1, "v2-diff.txt");
        // The edge that only v2 has is drawn thick, and the one that only v1 has is dashed grey.
        assertTrue(diff.contains("\"shop.Order.place\" -> \"shop.Cart.add\" [penwidth=5]"));
        assertTrue(diff.contains("\"shop.Order.place\" -> \"shop.Log.write\" [style=dashed, color=grey]"));
        assertTrue(lines(v1, "v2-diff.csv").contains("\"shop.Order.place\",\"shop.Cart.add\",\"0, 255, 64\""));
    }

    @Test
    void writesTheDivergenceOfTwoDifferentVersions() throws Exception
    {
        String html = Files.readString(results);
        assertTrue(html.contains("<td>" + v1.replace(".jar", "") + "</td>"));
        assertTrue(html.contains("<td>" + v2.replace(".jar", "") + "</td>"));
        double largest = 0;
        // Values may use a decimal comma, as some locales print, which is turned into a point
        // before parsing.
        Matcher value = Pattern.compile("\">([0-9.,]+) </td>").matcher(html);
        while (value.find())
            largest = Math.max(largest, Double.parseDouble(value.group(1).replace(',', '.')));
        assertTrue(largest > 0);
    }

    @Test
    void reportsAMissingJarAndDoesNothingWithFewerThanThreeArguments()
    {
        String missing = dir.resolve("missing.jar").toString();
        String[] missingRun = run("shop", "1", missing);
        // The error goes to stderr, and no success message follows.
        assertTrue(missingRun[1].contains("Jar file " + missing + " does not exist"));
        assertFalse(missingRun[0].contains("processed successfully"));

        // Two arguments, fewer than three, give no output on either stream.
        String[] shortRun = run("shop", "1");
        assertEquals("", shortRun[0] + shortRun[1]);
    }
}
