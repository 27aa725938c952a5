/*
 * Compiles a Log and an abstract Cart of the package shop, parses Cart.class with BCEL and checks
 * the class name and the sorted edges that start returns for the key shop.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.apache.bcel.classfile.ClassParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ClassVisitorTest
{
    @Test
    void edgesNameClassAndMethodKeepOnlyKeyedCallsAndLeaveLambdaNamesAsTheyAre(@TempDir Path dir) throws Exception
    {
        // Cart's abstract clear has no code and gives no edges; the lambda body compiles to its
        // own method, which is named lambda$add$0 in the expected edge.
        Path classes = TestClasses.compile(dir,
            "package shop; public class Log { static void write(String s) { System.out.println(s); } }",
            "package shop; public abstract class Cart { abstract void clear();"
                + " void add() { Log.write(\"a\"); Log.write(\"b\"); Runnable r = () -> Log.write(\"l\"); r.run(); } }");

        ClassVisitor visitor = new ClassVisitor(new ClassParser(classes.resolve("shop/Cart.class").toString()).parse(), "shop");

        assertEquals("shop.Cart", visitor.getClassNameForFiltering());
        // Two calls give two edges; Object.<init>, println and Runnable.run are not the key's.
        assertEquals(List.of("shop.Cart.add shop.Log.write", "shop.Cart.add shop.Log.write", "shop.Cart.lambda$add$0 shop.Log.write"),
            visitor.start("shop").stream().sorted().toList());
    }
}
