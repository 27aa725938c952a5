/*
 * Records paths from several starts into the one pathSet, which is never cleared, so the final set
 * holds the results of all five calls.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

public class GraphTest
{
    @Test
    void recordsEverySimplePathThroughCyclesAndIndicesAboveTheEdgeCount()
    {
        Graph graph = new Graph(2);
        graph.addEdge(0, 1);
        graph.addEdge(1, 2);
        graph.addEdge(0, 2);
        graph.addEdge(2, 0);
        graph.addEdge(7, 9);

        graph.printAllPaths(0, 2);
        graph.printAllPaths(1, 0);
        graph.printAllPaths(1, 1);
        graph.printAllPaths(7, 9);
        // Node 12 has no outgoing edges, so this call adds nothing.
        graph.printAllPaths(12, 0);

        assertEquals(Set.of("[0, 1, 2]", "[0, 2]", "[1, 2, 0]", "[1]", "[7, 9]"), graph.pathSet);
    }
}
