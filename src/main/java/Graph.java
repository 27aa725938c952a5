import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A directed graph over node indices that collects every simple path between two nodes.
 */
public class Graph
{
    // Any index is taken: a graph can have more nodes than the edge count it is given.
    private Map<Integer, List<Integer>> adjacency;

    /**
     * Each path found, as the text of its list of node indices, e.g. "[3, 5, 7]".
     */
    public Set<String> pathSet = new HashSet<>();

    public Graph(int edgeCount)
    {
        adjacency = new HashMap<>(edgeCount);
    }

    public void addEdge(int from, int to)
    {
        adjacency.computeIfAbsent(from, k -> new ArrayList<>()).add(to);
    }

    /**
     * Adds to pathSet every path from s to d that visits no node twice; s == d gives "[s]".
     */
    public void printAllPaths(int s, int d)
    {
        LinkedHashSet<Integer> path = new LinkedHashSet<>();
        path.add(s);
        findPaths(s, d, path);
    }

    private void findPaths(int current, int d, LinkedHashSet<Integer> path)
    {
        if (current == d)
        {
            pathSet.add(path.toString());
            return;
        }

        for (int next : adjacency.getOrDefault(current, List.of()))
        {
            if (path.add(next))
            {
                findPaths(next, d, path);
                path.remove(next);
            }
        }
    }
}
