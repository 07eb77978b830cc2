package tree;

import com.wellera.bean.TreePoint;

import java.util.HashMap;

/**
 * Level lookups in a flattened tree whose points name their parent by id ("0" for a top point).
 */
public class TreeLevelUtil {

    /**
     * 0 for a top point, 1 for its children and so on.
     */
    public static int getLevel(TreePoint point, HashMap<String, TreePoint> pointMap) {
        int level = 0;
        TreePoint parent = getTreePoint(point.getPARENTID(), pointMap);
        while (parent != null) {
            level++;
            parent = getTreePoint(parent.getPARENTID(), pointMap);
        }
        return level;
    }

    public static TreePoint getTreePoint(String id, HashMap<String, TreePoint> pointMap) {
        return pointMap.get(id);
    }
}
