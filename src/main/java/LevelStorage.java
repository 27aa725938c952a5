/**
 * Pairs a level with a path length; cnt starts at one.
 */
public class LevelStorage {
    public int level;
    public int pathLength;
    public int cnt;
    public LevelStorage(int _level,int _pathLength){
        level = _level;
        pathLength = _pathLength;
        cnt = 1;
    }
}
