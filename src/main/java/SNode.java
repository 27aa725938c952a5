/**
 * Pairs a node with its level; construction sets cnt to one.
 */
public class SNode {
    public int node;
    public int level;
    public int cnt;
    public SNode(int _node,int _level){
        node = _node;
        level = _level;
        cnt = 1;
    }
}
