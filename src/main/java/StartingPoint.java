/*
 * Builds a method-level call graph for each jar named on the command line, turns its shortest path
 * lengths into a per-version matrix, and compares the versions with each other. main reads classes
 * through BCEL's ClassParser and a ClassVisitor, numbers the call edges, hands them to a Graph to
 * list paths, and writes several text files beside each jar. A first pass over the jars only finds
 * the largest row and column keys, so the second pass can size every version's matrices the same
 * way. The versions are then compared pairwise, as edge diffs and as a symmetric log divergence,
 * ending in an HTML table under tmp.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.bcel.classfile.ClassParser;

/**
 * Holds only static members: main does all the work in one method, and intersection and difference
 * are small set helpers used for the version diffs.
 */
public class StartingPoint
{
    /**
     * Expects the arguments as key, count, then one or more jar paths. Jar paths keep their order,
     * which fixes each version's number and therefore its row and column in the results matrix.
     */
    public static void main(String[] args)
    {
        // Store versions in a list
        List<VersionDetail> versionsList = new ArrayList<VersionDetail>();

        // Counts the leading arguments already skipped; once it reaches 2, every later argument is
        // taken as a jar path.
        int twoArgumentsProcessed = 0;
        // Substring filter applied to jar entry names and to the parsed class name, and passed on
        // to the visitor.
        String applicationKey="";
        int applicationCount = 0;

        // Store list of jars
        List jarFilesList = new ArrayList<>();

        // Reassigned for every jar, so it only ever holds the call edges of the jar being
        // processed. Each edge is a string whose two endpoints are separated by a space.
        Set<String> edgeSet = new HashSet<>();

        try
        {
            // Needs the key, the count and at least one jar; with two arguments or fewer main ends
            // without any output.
            if(args.length > 2)
            {
                // First Argument is the application Key
                applicationKey = args[0];
                // A non-numeric second argument throws NumberFormatException here, which the
                // IOException handler at the end of main does not catch.
                applicationCount = Integer.parseInt(args[1]);

                for (String arg : args)
                {
                    if (twoArgumentsProcessed < 2)
                        twoArgumentsProcessed++;
                    else
                        jarFilesList.add(arg);
                }

                // Largest first and second key parts seen over all jars in this first pass. The
                // second pass sizes every version's matrices with them, so the divergence loop can
                // walk all versions with the same bounds.
                int maxRow=0;
                int maxCol=0;

                // Process each jar
                for (Object arg : jarFilesList)
                {
                    edgeSet = new HashSet<>();
                    File f = new File(arg.toString());

                    // A missing jar is only reported here; the JarFile constructor then throws an
                    // IOException, which stops the whole run in the catch at the end of main.
                    if (!f.exists())
                        System.err.println("Jar file " + arg + " does not exist");

                    // Read each jar
                    JarFile jar = new JarFile(f);
                    Enumeration<JarEntry> entries = jar.entries(); //gives ZipEntries and Folders of jar
                    while (entries.hasMoreElements())
                    {
                        JarEntry entry = entries.nextElement();

                        // Take the jar entries of classes one by one and process them.
                        if (entry.isDirectory() || !entry.getName().endsWith(".class") || !entry.getName().contains(applicationKey))
                            continue;

                        // The two-argument ClassParser reads the class entry straight from inside
                        // the jar file, so nothing is extracted to disk.
                        ClassParser cp = new ClassParser(arg.toString(), entry.getName());
                        ClassVisitor visitor = new ClassVisitor(cp.parse(), applicationKey);
                        // Second filter: the check above looks at the entry path, this one at the
                        // class name the visitor reports.
                        if(visitor.getClassNameForFiltering().contains(applicationKey))
                            edgeSet.addAll(visitor.start(applicationKey));
                    }
                    jar.close();

                    // Write to file - with full name
                    FileWriter fileWriter = new FileWriter(arg.toString().replace(".jar", "-callgraph.txt"));
                    // FileWriter without an append flag truncates the file, so each output written
                    // in this first pass is written again by the second pass below.
                    PrintWriter printWriter = new PrintWriter(fileWriter);
                    for (String edge : edgeSet)
                    {
                        // Edges with a '$' anywhere are dropped here and in every later loop over
                        // edgeSet, so none of them gets a node number or reaches the graph.
                        if (edge.contains("$"))
                            continue;

                        if (edge.contains(" "))
                        {
                            String[] parts = edge.split(" ");
                            // Only the first two space-separated parts are compared, so 'a a' is
                            // dropped as a self call while an edge without a space is written as
                            // is.
                            if (parts[0].equals(parts[1])) // call to same method, so do not add to list
                                continue;
                        }

                        printWriter.println(edge);
                    }
                    printWriter.close();

                    // Maps string keys '0', '1', ... to endpoint names, numbering endpoints in the
                    // order the HashSet yields the edges. The value check before each put keeps
                    // every name under exactly one key.
                    Hashtable nodeIndex = new Hashtable();
                    Integer nodeCount = 0;

                    // Create Node index
                    for (String edge : edgeSet)
                    {
                        if (edge.contains("$"))
                            continue;
                        if (edge.contains(" "))
                        {
                            String[] parts = edge.split(" ");
                            if (parts[0].equals(parts[1])) // call to same method, so do not add to list
                                continue;

                            // containsValue scans the whole table, so building the index costs
                            // time proportional to edges times nodes.
                            if (!nodeIndex.containsValue(parts[0]))
                            {
                                nodeIndex.put(nodeCount.toString(), parts[0]);
                                nodeCount++;
                            }

                            if (!nodeIndex.containsValue(parts[1]))
                            {
                                nodeIndex.put(nodeCount.toString(), parts[1]);
                                nodeCount++;
                            }
                        }
                    }

                    // Create graph
                    Graph graph = new Graph(edgeSet.size());

                    // Each line is the pair of numeric keys for one kept edge, e.g. '0 1' when the
                    // caller was numbered 0 and the callee 1.
                    FileWriter fileWriterI = new FileWriter(arg.toString().replace(".jar", "-callgraphNumbers.txt"));
                    PrintWriter printWriterI = new PrintWriter(fileWriterI);
                    for (String edge : edgeSet)
                    {
                        String fromIndex = "";
                        String toIndex = "";
                        if (edge.contains("$"))
                            continue;
                        if (edge.contains(" "))
                        {
                            String[] parts = edge.split(" ");
                            if (parts[0].equals(parts[1])) // call to same method, so do not add to list
                                continue;

                            // Reverse lookup: walks every key to find the one whose value is this
                            // endpoint. Because names are unique in nodeIndex, at most one key
                            // matches and later iterations change nothing.
                            if (nodeIndex.containsValue(parts[0])) {
                                Enumeration names = nodeIndex.keys();
                                while (names.hasMoreElements()) {
                                    String key = (String) names.nextElement();
                                    if (nodeIndex.get(key).equals(parts[0])) {
                                        fromIndex = key;
                                    }
                                }
                            }

                            if (nodeIndex.containsValue(parts[1])) {
                                Enumeration names = nodeIndex.keys();
                                while (names.hasMoreElements()) {
                                    String key = (String) names.nextElement();
                                    if (nodeIndex.get(key).equals(parts[1])) {
                                        toIndex = key;
                                    }
                                }
                            }
                        }
                        // For an edge without a space both keys stay empty, and the line written
                        // is a single space.
                        printWriterI.println(fromIndex + " " + toIndex);
                        // Only edges with both keys found reach the graph; parseInt turns the
                        // string keys back into integers from 0 to nodeCount-1.
                        if(fromIndex.length()>0 && toIndex.length()>0)
                            graph.addEdge(Integer.parseInt(fromIndex), Integer.parseInt(toIndex));
                    }

                    FileWriter fileWriterPaths = new FileWriter(arg.toString().replace(".jar", "-callgraphPaths.txt"));
                    PrintWriter printWriterPaths = new PrintWriter(fileWriterPaths);
                    // Asks for paths between every ordered pair of numbered nodes, a node with
                    // itself included, so the number of calls grows with the square of the node
                    // count.
                    for (int i = 0; i < nodeCount; i++)
                    {
                        for (int j = 0; j < nodeCount; j++)
                            graph.printAllPaths(i, j);
                    }

                    // Whatever printAllPaths gathered in graph.pathSet is written one path per
                    // line.
                    for (String edge : graph.pathSet)
                        printWriterPaths.println(edge);
                    printWriterPaths.close();

                    // For each start and end pair, the smallest hop count among the listed paths,
                    // keyed by the bracketed ends of the path string.
                    Hashtable<String, Integer> pathLengths = new Hashtable<String,Integer>();
                    for (String edge : graph.pathSet)
                    {
                        String temptext = "";
                        edge.replace("[", "");
                        edge.replace("]", "");
                        edge.replace(" ", "");

                        String[] strs = edge.split(",");
                        if(strs.length>1)
                        {
                            // The key keeps the bracketed ends of the path string. If a path reads
                            // "[3, 5, 7]", the split gives "[3", " 5" and " 7]", the key becomes
                            // "[3, 7]" and the length is 2. The SNode loop below depends on this
                            // shape.
                            temptext = strs[0] + "," + strs[strs.length - 1];
                            // A later, shorter path for the same ends replaces the stored count:
                            // '[3, 5, 7]' stores 2 under '[3, 7]', a path '[3, 7]' found
                            // afterwards lowers it to 1, and '[3, 4, 6, 7]' leaves the smaller
                            // value in place.
                            if (pathLengths.containsKey(temptext))
                            {
                                if (pathLengths.get(temptext)>(strs.length - 1))
                                    pathLengths.put(temptext, (strs.length - 1));
                            }
                            else
                                pathLengths.put(temptext, (strs.length - 1));
                        }
                    }

                    FileWriter fileWriterPathCounts = new FileWriter(arg.toString().replace(".jar", "-callgraphPathCounts.txt"));
                    PrintWriter printWriterPathCounts = new PrintWriter(fileWriterPathCounts);

                    // One line per end pair, such as '[3, 7]:1'; lines follow Hashtable order, so
                    // they are not sorted.
                    for (String key : pathLengths.keySet())
                        printWriterPathCounts.println(key + ":" + pathLengths.get(key));

                    List<SNode> nodes = new ArrayList<SNode>();
                    for (String key : pathLengths.keySet())
                    {
                        // Strips brackets and commas from the key: '[3, 7]' becomes '3 7',
                        // splitting on the space gives '3' and '7', and the SNode is built from
                        // start node 3 and the shortest hop count for that pair.
                        String temp = key;
                        temp = temp.replace("[", "");
                        temp = temp.replace("]", "");
                        temp = temp.replace(",", "");

                        String[] strs = temp.split(" ");
                        if (strs.length > 1)
                        {
                            SNode n = new SNode(Integer.parseInt(strs[0]), pathLengths.get(key));
                            nodes.add(n);
                        }
                    }
                    printWriterPathCounts.close();

                    // Counts SNodes per pair of node and level fields, so a key '3,2' with value 4
                    // means four SNodes carry node 3 and level 2.
                    Hashtable<String, Integer> levelStorage = new Hashtable<>();
                    for (SNode tempNode : nodes)
                    {
                        String tempText = tempNode.node + "," + tempNode.level;
                        if (levelStorage.containsKey(tempText))
                            levelStorage.put(tempText, (levelStorage.get(tempText) + 1));
                        else
                            levelStorage.put(tempText, 1);
                    }

                    FileWriter fileWriterPathLevelStorages = new FileWriter(arg.toString().replace(".jar", "-callgraphPathLevelStorage.txt"));
                    PrintWriter printWriterPathLevelStorages = new PrintWriter(fileWriterPathLevelStorages);
                    
                    for (String key : levelStorage.keySet())
                        printWriterPathLevelStorages.println(key + " " + levelStorage.get(key));
                    printWriterPathLevelStorages.close();

                    Hashtable<String, Integer> levelStoragesFiltered = new Hashtable<>();
                    List<LevelStorage> paths = new ArrayList<>();

                    // Update levelstorage to count affects
                    for (String key : levelStorage.keySet())
                    {
                        // Only the part after the comma and its count go into each LevelStorage,
                        // so entries that came from different nodes can end up with equal values.
                        String[] strs = key.split(",");
                        paths.add(new LevelStorage(Integer.parseInt(strs[1]), levelStorage.get(key)));
                    }

                    for(LevelStorage storage : paths)
                    {
                    }
                    // Add [level][pathlength] : Count
                    for (LevelStorage key : paths)
                    {
                        // Counts LevelStorage entries sharing the same level and pathLength
                        // fields; the key is those two numbers joined by a space, e.g. '2 3'.
                        String temp = key.level + " " + key.pathLength;
                        if (levelStoragesFiltered.containsKey(temp))
                            levelStoragesFiltered.put(temp, (levelStoragesFiltered.get(temp) + 1));
                        else
                            levelStoragesFiltered.put(temp, 1);
                    }


                    for(String s : levelStoragesFiltered.keySet())
                    {
                    }

                    // These maxima live outside the jar loop, so they only grow from one jar to
                    // the next and end as the largest parts over all jars.
                    for (String key : levelStoragesFiltered.keySet())
                    {
                        String[] keyParts = key.split(" ");
                        if(maxRow < Integer.parseInt(keyParts[0]))
                            maxRow = Integer.parseInt(keyParts[0]);
                        if(maxCol < Integer.parseInt(keyParts[1]))
                            maxCol = Integer.parseInt(keyParts[1]);
                    }
                    // The numbers file stays open through the whole jar and is closed only here,
                    // after every other file of this jar.
                    printWriterI.close();
                }

                // 1-based version number; after the loop it is one more than the number of jars,
                // which is why results is sized num-1.
                Integer num = 1;

                for (Object arg : jarFilesList)
                {
                    // Collects this jar's name, edges in dot form, graph counts and final matrix
                    // for the comparisons after the loop.
                    VersionDetail currentVersion = new VersionDetail();
                    currentVersion.number = num;
                    num++;
                    currentVersion.name = arg.toString();

                    edgeSet = new HashSet<>();
                    File f = new File(arg.toString());

                    if (!f.exists())
                        System.err.println("Jar file " + arg + " does not exist");

                    // Read each jar
                    JarFile jar = new JarFile(f);
                    Enumeration<JarEntry> entries = jar.entries(); //gives ZipEntries and Folders of jar
                    while (entries.hasMoreElements())
                    {
                        JarEntry entry = entries.nextElement();

                        // Take the jar entries of classes one by one and process them.
                        if (entry.isDirectory() || !entry.getName().endsWith(".class") || !entry.getName().contains(applicationKey))
                            continue;

                        ClassParser cp = new ClassParser(arg.toString(), entry.getName());
                        ClassVisitor visitor = new ClassVisitor(cp.parse(), applicationKey);
                        if(visitor.getClassNameForFiltering().contains(applicationKey))
                            edgeSet.addAll(visitor.start(applicationKey));
                    }
                    jar.close();

                    // Write to file - with full name
                    FileWriter fileWriter = new FileWriter(arg.toString().replace(".jar", "-callgraph.txt"));
                    PrintWriter printWriter = new PrintWriter(fileWriter);
                    for (String edge : edgeSet)
                    {
                        if (edge.contains("$"))
                            continue;

                        if (edge.contains(" "))
                        {
                            String[] parts = edge.split(" ");
                            if (parts[0].equals(parts[1])) // call to same method, so do not add to list
                                continue;
                        }

                        // Stores the edge in dot syntax, so 'a b' becomes "a" -> "b" with both
                        // names quoted; an edge without a space becomes a single quoted name.
                        currentVersion.paths.add("\"" + edge.replace(" ", "\" -> \"") + "\"");
                        printWriter.println(edge);
                    }
                    printWriter.close();

                    Hashtable nodeIndex = new Hashtable();
                    Integer nodeCount = 0;

                    // Create Node index
                    for (String edge : edgeSet)
                    {
                        if (edge.contains("$"))
                            continue;
                        if (edge.contains(" "))
                        {
                            String[] parts = edge.split(" ");
                            if (parts[0].equals(parts[1])) // call to same method, so do not add to list
                                continue;
                            if (!nodeIndex.containsValue(parts[0]))
                            {
                                nodeIndex.put(nodeCount.toString(), parts[0]);
                                nodeCount++;
                            }

                            if (!nodeIndex.containsValue(parts[1]))
                            {
                                nodeIndex.put(nodeCount.toString(), parts[1]);
                                nodeCount++;
                            }
                        }
                    }

                    // Counts distinct endpoint names that got a number, so names seen only in
                    // skipped edges are left out.
                    currentVersion.numberOfNodes = nodeIndex.size();
                    // Counts every edge in edgeSet, including those with '$', self calls and edges
                    // without a space that the loops above skipped.
                    currentVersion.numberOfEdges = edgeSet.size();

                    // Create graph
                    Graph graph = new Graph(edgeSet.size());

                    FileWriter fileWriterI = new FileWriter(arg.toString().replace(".jar", "-callgraphNumbers.txt"));
                    PrintWriter printWriterI = new PrintWriter(fileWriterI);
                    for (String edge : edgeSet)
                    {
                        String fromIndex = "";
                        String toIndex = "";
                        if (edge.contains("$"))
                            continue;

                        if (edge.contains(" "))
                        {
                            String[] parts = edge.split(" ");
                            if (parts[0].equals(parts[1])) // call to same method, so do not add to list
                                continue;

                            if (nodeIndex.containsValue(parts[0])) {
                                Enumeration names = nodeIndex.keys();
                                while (names.hasMoreElements()) {
                                    String key = (String) names.nextElement();
                                    if (nodeIndex.get(key).equals(parts[0])) {
                                        fromIndex = key;
                                    }
                                }
                            }

                            if (nodeIndex.containsValue(parts[1])) {
                                Enumeration names = nodeIndex.keys();
                                while (names.hasMoreElements()) {
                                    String key = (String) names.nextElement();
                                    if (nodeIndex.get(key).equals(parts[1])) {
                                        toIndex = key;
                                    }
                                }
                            }
                        }
                        printWriterI.println(fromIndex + " " + toIndex);
                        if(fromIndex.length()>0 && toIndex.length()>0)
                            graph.addEdge(Integer.parseInt(fromIndex), Integer.parseInt(toIndex));
                    }

                    FileWriter fileWriterPaths = new FileWriter(arg.toString().replace(".jar", "-callgraphPaths.txt"));
                    PrintWriter printWriterPaths = new PrintWriter(fileWriterPaths);
                    for (int i = 0; i < nodeCount; i++) {
                        for (int j = 0; j < nodeCount; j++)
                            graph.printAllPaths(i, j);
                    }

                    for (String edge : graph.pathSet)
                        printWriterPaths.println(edge);
                    printWriterPaths.close();

                    // Counts the distinct path strings gathered over all start and end pairs.
                    currentVersion.numberOfPaths = graph.pathSet.size();

                    // The cast makes this a floating-point division: 10 edges over 4 nodes gives
                    // 2.5. With zero nodes it yields NaN or Infinity rather than an exception.
                    currentVersion.AvgDegree = (double) currentVersion.numberOfEdges / currentVersion.numberOfNodes;

                    Hashtable<String, Integer> pathLengths = new Hashtable<String,Integer>();
                    for (String edge : graph.pathSet)
                    {
                        String temptext = "";
                        edge.replace("[", "");
                        edge.replace("]", "");
                        edge.replace(" ", "");

                        String[] strs = edge.split(",");
                        if(strs.length>1)
                        {
                            // Same key shape as in the first pass: the first and last
                            // comma-separated pieces keep their brackets, and the hop count is the
                            // piece count minus one.
                            temptext = strs[0] + "," + strs[strs.length - 1];
                            if (pathLengths.containsKey(temptext))
                            {
                                if (pathLengths.get(temptext)>(strs.length - 1))
                                    pathLengths.put(temptext, (strs.length - 1));
                            }
                            else
                                pathLengths.put(temptext, (strs.length - 1));
                        }
                    }

                    FileWriter fileWriterPathCounts = new FileWriter(arg.toString().replace(".jar", "-callgraphPathCounts.txt"));
                    PrintWriter printWriterPathCounts = new PrintWriter(fileWriterPathCounts);

                    // The diameter is the largest of the per-pair shortest hop counts, e.g. 3 when
                    // the stored values are 1, 2 and 3; it stays 0 when no pair was stored.
                    Integer diam = 0;
                    for (String key : pathLengths.keySet())
                    {
                        printWriterPathCounts.println(key + ":" + pathLengths.get(key));

                        if(diam < pathLengths.get(key))
                            diam = pathLengths.get(key);
                    }

                    currentVersion.Diameter = diam;
                    
                    List<SNode> nodes = new ArrayList<SNode>();
                    for (String key : pathLengths.keySet())
                    {
                        String temp = key;
                        temp = temp.replace("[", "");
                        temp = temp.replace("]", "");
                        temp = temp.replace(",", "");

                        String[] strs = temp.split(" ");
                        if (strs.length > 1)
                        {
                            SNode n = new SNode(Integer.parseInt(strs[0]), pathLengths.get(key));
                            nodes.add(n);
                        }
                    }
                    printWriterPathCounts.close();

                    Hashtable<String, Integer> levelStorage = new Hashtable<>();
                    for (SNode tempNode : nodes)
                    {
                        String tempText = tempNode.node + "," + tempNode.level;
                        if (levelStorage.containsKey(tempText))
                            levelStorage.put(tempText, (levelStorage.get(tempText) + 1));
                        else
                            levelStorage.put(tempText, 1);
                    }

                    FileWriter fileWriterPathLevelStorages = new FileWriter(arg.toString().replace(".jar", "-callgraphPathLevelStorage.txt"));
                    PrintWriter printWriterPathLevelStorages = new PrintWriter(fileWriterPathLevelStorages);
                    for (String key : levelStorage.keySet())
                        printWriterPathLevelStorages.println(key + " " + levelStorage.get(key));
                    printWriterPathLevelStorages.close();

                    Hashtable<String, Integer> levelStoragesFiltered = new Hashtable<>();
                    List<LevelStorage> paths = new ArrayList<>();

                    // Update levelstorage to count affects
                    for (String key : levelStorage.keySet())
                    {
                        String[] strs = key.split(",");
                        paths.add(new LevelStorage(Integer.parseInt(strs[1]), levelStorage.get(key)));
                    }

                    for(LevelStorage storage : paths)
                    {
                    }

                    // Add [level][pathlength] : Count
                    for (LevelStorage key : paths)
                    {
                        String temp = key.level + " " + key.pathLength;
                        if (levelStoragesFiltered.containsKey(temp))
                            levelStoragesFiltered.put(temp, (levelStoragesFiltered.get(temp) + 1));
                        else
                            levelStoragesFiltered.put(temp, 1);
                    }


                    for(String s : levelStoragesFiltered.keySet())
                    {
                    }

                    // Every version's matrices use the global maxima from the first pass, so cells
                    // for keys this jar never produced stay zero.
                    int[][] Blk = new int[maxRow][maxCol];

                    // Step 1) Blk[i][j] = Total fan(out) received at level i and path length j.
                    // Sum of above blocks for each row is L[i];

                    int[][] SumOfBlk = new int[maxRow][maxCol];

                    int[][] KBlk = new int[maxRow][maxCol];
                    double[][] OneDivideByNBlk = new double[maxRow][maxCol];
                    double[][] KBlkDivideByNodesKBlk = new double[maxRow][maxCol];
                    int[][] SumOfKBlk = new int[maxRow][maxCol];
                    int nodesCount =0;
                    int nodesKBlk = 0;

                    // Init
                    for (String key : levelStoragesFiltered.keySet()) {
                        String[] keyParts = key.split(" ");
                        // Keys are shifted down by one, so key '1 1' lands in Blk[0][0] and '2 3'
                        // in Blk[1][2].
                        int row = Integer.parseInt(keyParts[0]) - 1;
                        int col = Integer.parseInt(keyParts[1]) - 1;
                        Blk[row][col] = levelStoragesFiltered.get(key);
                    }

                    // nodesCount is the sum of all cells and the denominator of OneDivideByNBlk.
                    // If the sum is 0, every share becomes NaN.
                    for (int i = 0; i < maxRow; i++)
                        for (int j = 0; j < maxCol; j++)
                            nodesCount += Blk[i][j];

                    // Print Actual values
                    for (int i = maxRow - 1; i >= 0; i--)
                    {
                        // Rows print from the highest index down, so the largest first key appears
                        // at the top of the console output.
                        for (int j = 0; j < maxCol; j++)
                            System.out.print(Blk[i][j] + " ");

                        System.out.println();
                    }

                    for (int i = maxRow - 1; i >= 0; i--)
                    {
                        // Each cell's share of nodesCount; with Blk rows [2, 1] and [0, 3],
                        // nodesCount is 6 and cell [0][0] becomes 2/6, about 0.333.
                        for (int j = 0; j < maxCol; j++)
                            OneDivideByNBlk[i][j] = (double)Blk[i][j] / nodesCount;
                    }

                    // Running totals along each row: a row [2, 1] gives [2, 3], so the last column
                    // holds the row sum.
                    for (int i = maxRow-1; i >=0; i--)
                    {
                        int temp = 0;
                        for (int j = 0; j < maxCol; j++)
                        {
                            temp = temp + Blk[i][j];
                            SumOfBlk[i][j] = temp;
                        }
                    }

                    // Print L matrix
                    for (int i = maxRow - 1; i >= 0; i--)
                    {
                        // All rows go out on one console line, as no println follows each row
                        // here.
                        for (int j = 0; j < maxCol; j++)
                            System.out.print(SumOfBlk[i][j] + " ");
                    }

                    for (int i = maxRow - 1; i >= 0; i--)
                    {
                        for (int j = 0; j < maxCol; j++)
                        {
                            // Weights each count by its 1-based column key: with rows [2, 1] and
                            // [0, 3], KBlk becomes [2, 2] and [0, 6], and nodesKBlk sums to 10.
                            KBlk[i][j] = Blk[i][j]*(j+1);
                            nodesKBlk += KBlk[i][j];
                        }
                    }

                    for (int i = maxRow-1; i >=0; i--)
                    {
                        int temp = 0;
                        for (int j = 0; j < maxCol; j++)
                        {
                            temp = temp + KBlk[i][j];
                            // Running row totals of the weighted counts, built the same way as
                            // SumOfBlk.
                            SumOfKBlk[i][j] = temp;
                        }
                    }

                    for (int i = maxRow-1; i >=0; i--)
                    {
                        for (int j = 0; j < maxCol; j++)
                        {
                            // Each weighted cell's share of nodesKBlk; continuing the example,
                            // [1][1] is 6/10 = 0.6. A zero total makes every share NaN.
                            KBlkDivideByNodesKBlk[i][j] = (double)KBlk[i][j]/nodesKBlk;
                        }
                    }

                    // Cell-wise product of the two shares, not a matrix product: in the example
                    // [0][0] is 0.333 times 0.2, about 0.0667, and [1][1] is 0.5 times 0.6 = 0.3.
                    double[][] product = new double[maxRow][maxCol];
                    // Multipyle both
                    for(int i = 0; i < maxRow; i++)
                        for(int j = 0; j < maxCol; j++)
                            product[i][j] = OneDivideByNBlk[i][j] * KBlkDivideByNodesKBlk[i][j];

                    // Print Final
                    System.out.println("Final");
                    for (int i = maxRow-1; i >=0; i--)
                    {
                        for (int j = 0; j < maxCol; j++)
                        {
                            System.out.print(product[i][j] + " ");
                        }
                        System.out.println();
                    }

                    // This product matrix is what the divergence loop compares between versions.
                    currentVersion.Blk = product;
                    versionsList.add(currentVersion);

                    
                    // The success message is skipped for a jar that produced no edges, though all
                    // its files are still written.
                    if (edgeSet.size() > 0)
                        System.out.println(arg.toString() + " processed successfully.");

                    printWriterI.close();
                }
                // Square matrix indexed by version number minus one; cells start at 0, and the
                // diagonal is never added to.
                double [][] results = new double [num-1][num-1];

                for(VersionDetail ver1 : versionsList)
                {
                    for (VersionDetail ver2 : versionsList)
                    {
                        // Skips only pairs where the first version is later, so each unordered
                        // pair is handled once and each version is also paired with itself, whose
                        // diff file lists all its edges as common.
                        if(ver1.number > ver2.number)
                            continue;

                        // This takes the jar's file name, after the last separator of the platform
                        // (and '/' on Windows). With no separator the whole path is kept.
                        String name2 = new File(ver2.name).getName();
                        // Output path is the first jar's path without '.jar' followed by the
                        // second jar's file name: for '/d/v1.jar' and '/d/v2.jar' this writes
                        // '/d/v1v2-diff.txt'.
                        FileWriter fileWriterPathLevelGraph = new FileWriter(ver1.name.replace(".jar", "") + name2.replace(".jar", "-diff.txt"));
                        PrintWriter printWriterPathLevelGraph = new PrintWriter(fileWriterPathLevelGraph);
                        FileWriter fileWriterPathLevelGraphCsv = new FileWriter(ver1.name.replace(".jar", "") + name2.replace(".jar", "-diff.csv"));
                        PrintWriter printWriterPathLevelGraphCsv = new PrintWriter(fileWriterPathLevelGraphCsv);
                        Set<String> tempIntersection = new HashSet<String>();

                        // intersection returns a sorted TreeSet, but copying it into a HashSet
                        // means the lines below come out in hash order.
                        tempIntersection.addAll(intersection(ver1.paths,ver2.paths));

                        // Common
                        for(String edge : tempIntersection)
                            printWriterPathLevelGraph.println(edge);
                        for(String edge : tempIntersection)
                            printWriterPathLevelGraphCsv.println(edge.replace(" -> ", ","));

                        // Edges only in the first version and edges only in the second; the
                        // removeAll calls that follow take away any edge found in both sets.
                        Set<String> temp1 = new HashSet<String>();
                        temp1.addAll(difference(ver1.paths, tempIntersection));
                        Set<String> temp2 = new HashSet<String>();
                        temp2.addAll(difference(ver2.paths, tempIntersection));

                        temp1.removeAll(temp2);
                        temp2.removeAll(temp1);

                        for (String edge : temp1) {
                            // Dot attributes mark edges present only in the lower-numbered version
                            // as dashed and grey; the CSV row gets a quoted RGB triple as a third
                            // column.
                            printWriterPathLevelGraph.println(edge + " [style=dashed, color=grey]");
                            printWriterPathLevelGraphCsv.println(edge.replace(" -> ", ",") + ",\"255, 128, 128\"");// light red
                        }

                        for (String edge : temp2) {
                            // Edges present only in the higher-numbered version are drawn five
                            // units wide, and their CSV row gets its own RGB triple.
                            printWriterPathLevelGraph.println(edge + " [penwidth=5]");
                            printWriterPathLevelGraphCsv.println(edge.replace(" -> ", ",") + ",\"0, 255, 64\""); // lime
                        }

                        printWriterPathLevelGraph.close();
                        printWriterPathLevelGraphCsv.close();
                    }
                }

                // Symmetric divergence between each pair of versions
                for(VersionDetail ver1 : versionsList)
                {
                    for (VersionDetail ver2 : versionsList)
                    {
                        // Strict comparison: self pairs and reversed pairs are skipped, and each
                        // pair's value is added to both mirror cells below.
                        if (ver1.number >= ver2.number)
                            continue;

                        double temp1 = 0;
                        double temp2 = 0;
                        double tempCopy = 0;
                        double divisonValue = 2;

                        for (int i = 0; i < maxRow; i++)
                        {
                            for (int j = 0; j < maxCol; j++)
                            {
                                temp1 = 0;
                                temp2 = 0;
                                tempCopy = 0;
                                try {
                                    // p times log10(p/q) for one cell. Double division does not
                                    // throw on zero: p = 0 gives 0 times negative infinity, which
                                    // is NaN, and q = 0 gives infinity; both are reset to 0, so
                                    // such a cell adds nothing from this term.
                                    temp1 = ver1.Blk[i][j] * Math.log10(ver1.Blk[i][j] / ver2.Blk[i][j]);
                                    if (Double.isNaN(temp1) || Double.isInfinite(temp1)) {
                                        temp1 = 0;
                                    }
                                }
                                catch (Exception e)
                                {
                                    System.out.println("first" + ver1.Blk[i][j] + " " + ver2.Blk[i][j]);
                                }

                                try {
                                    // The same term with the two versions swapped, with the same
                                    // NaN and infinity handling.
                                    temp2 = ver2.Blk[i][j] * Math.log10(ver2.Blk[i][j] / ver1.Blk[i][j]);
                                    if (Double.isNaN(temp2) || Double.isInfinite(temp2)) {
                                        temp2 = 0;
                                    }
                                }
                                catch (Exception e)
                                {
                                    System.out.println("second" + ver2.Blk[i][j] + " " + ver1.Blk[i][j]);
                                }

                                // With p = 0.2 and q = 0.1 the two terms are about 0.0602 and
                                // -0.0301, so this cell adds about 0.0151 to both results[a][b]
                                // and results[b][a], keeping the matrix symmetric.
                                tempCopy = (temp1 + temp2) / divisonValue;

                                results[ver1.number-1][ver2.number-1] = results[ver1.number-1][ver2.number-1] + tempCopy;
                                results[ver2.number-1][ver1.number-1] = results[ver2.number-1][ver1.number-1] + tempCopy;

                            }
                        }
                    }
                }

                // Print results
                double multiplyValue = 100;
                double maxvalue = 0;
                // Printed scaled by 100 to four decimals, last version's row first; the 0.0151
                // cell above shows as 1.5051.
                for (int i = num-2 ; i >= 0; i--)
                {
                    for (int j = 0; j < num-1; j++)
                    {
                        if (maxvalue < results[i][j]*multiplyValue) {
                            maxvalue = results[i][j] * multiplyValue;
                        }
                        System.out.print(String.format("%.4f ", results[i][j]*multiplyValue));

                    }
                    System.out.println();
                }

                // Base color of each table cell; red stays fixed while green and blue rise with
                // the scaled value.
                Integer currentR = 255;
                Integer currentG = 113;
                Integer currentB = 40;

                String tdText = "";
                String rgbText = "";

                // The file is written to a tmp folder under the working directory.
                new File(Paths.get("").toAbsolutePath().toString() + "/tmp").mkdirs();
                // Paths.get("") resolves against the working directory, so the HTML goes to
                // tmp/Results.html there and is overwritten on each run.
                FileWriter fileWriterPathLevelResults = new FileWriter(new File(Paths.get("").toAbsolutePath().toString() + "/tmp", "Results.html"));
                PrintWriter printWriterPathLevelResults = new PrintWriter(fileWriterPathLevelResults);


                printWriterPathLevelResults.println("<!DOCTYPE html>");
                printWriterPathLevelResults.println("<html>");
                printWriterPathLevelResults.println("<head>");
                printWriterPathLevelResults.println("<style>");
                printWriterPathLevelResults.println("table {");
                printWriterPathLevelResults.println("  font-family: arial, sans-serif;");
                printWriterPathLevelResults.println("  border-collapse: collapse;");
                printWriterPathLevelResults.println("  width: 100%;");
                printWriterPathLevelResults.println("}");
                printWriterPathLevelResults.println("");
                printWriterPathLevelResults.println("td, th {");
                printWriterPathLevelResults.println("  border: 1px solid #dddddd;");
                printWriterPathLevelResults.println("  text-align: left;");
                printWriterPathLevelResults.println("  padding: 8px;");
                printWriterPathLevelResults.println("}");
                printWriterPathLevelResults.println("");
                printWriterPathLevelResults.println("</style>");
                printWriterPathLevelResults.println("</head>");
                printWriterPathLevelResults.println("<body>");
                printWriterPathLevelResults.println("<h2>Results:"+ applicationKey + "</h2>");
                printWriterPathLevelResults.println("<table>");

                // Rows run from the last version down, matching the console print;
                // versionsList.get(i) names row i because version numbers follow list order.
                for (int i = num-2 ; i >= 0; i--)
                {
                    printWriterPathLevelResults.println("<tr>");
                    // Version name
                    printWriterPathLevelResults.println("<td>" + versionsList.get(i).name.replace(".jar", "") + "</td>");
                    for (int j = 0; j < num-1; j++)
                    {
                        // Green and blue grow by the scaled value times their base, truncated by
                        // intValue: a scaled value of 0.5 gives rgb(255,169,60).
                        Double valueG = currentG*(results[i][j]*multiplyValue);
                        Double valueB = currentB*(results[i][j]*multiplyValue);
                        Integer newR = currentR;
                        Integer newG = currentG + valueG.intValue();
                        Integer newB = currentB + valueB.intValue();
                        rgbText = newR + "," + newG + "," + newB;
                        tdText = "<td bgcolor=\"rgb(" + rgbText + ")\">" + String.format("%.4f ", results[i][j]*multiplyValue) + "</td>";

                        printWriterPathLevelResults.println(tdText);
                    }
                    printWriterPathLevelResults.println("</tr>");
                }

                // Version names
                printWriterPathLevelResults.println("<tr>");
                // Empty corner cell, so the name row lines up under the value columns after each
                // row's leading name cell.
                printWriterPathLevelResults.println("<td>" + "</td>");

                for(VersionDetail ver1 : versionsList)
                {
                    // Column labels follow list order, so column j names version j+1.
                    printWriterPathLevelResults.println("<td>" + ver1.name.replace(".jar", "")  + "</td>");
                }
                printWriterPathLevelResults.println("</tr>");

                printWriterPathLevelResults.println("</table>");
                printWriterPathLevelResults.println("</html>");
                printWriterPathLevelResults.close();


                // Only echoes the working directory to the console; the tmp folder above is
                // relative to it.
                Path currentRelativePath = Paths.get("");
                String s = currentRelativePath.toAbsolutePath().toString();
                System.out.println("Current relative path is: " + s);

            }

        }
        catch (IOException e)
        {
            // Any I/O failure, from a missing jar to an output that cannot be written, ends
            // processing of the remaining jars, the comparisons and the HTML.
            System.err.println("Error while processing jar: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Keeps the elements of setA that are also in setB in a new TreeSet, so the elements must be
     * mutually comparable; neither argument is changed.
     */
    public static <T> Set<T> intersection(Set<T> setA, Set<T> setB) {
        Set<T> tmp = new TreeSet<T>();
        for (T x : setA)
            if (setB.contains(x))
                tmp.add(x);
        return tmp;
    }

    /**
     * Copies setA into a TreeSet and removes everything in setB, returning the elements only in
     * setA; setA itself is left unchanged.
     */
    public static <T> Set<T> difference(Set<T> setA, Set<T> setB) {
        Set<T> tmp = new TreeSet<T>(setA);
        tmp.removeAll(setB);
        return tmp;
    }

}
