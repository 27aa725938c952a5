/*
 * Mutable record of one version's graph statistics; the package-private constructor leaves every
 * field except paths unset.
 */
import java.util.HashSet;
import java.util.Set;

public class VersionDetail {
    public Integer number;
    public String name;
    public Integer numberOfNodes;
    public Integer numberOfEdges;
    public Integer numberOfPaths;
    public double AvgDegree;
    public double clusteringCoefficient;
    public Integer Diameter;
    public double Modularity;
    /**
     * Initialized here so callers can add to it immediately.
     */
    public Set<String> paths = new HashSet();
    public double[][] Blk;
    VersionDetail(){

    }
}
