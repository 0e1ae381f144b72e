/*
 * Filter holding include and exclude string lists; the constructor stores the given list
 * references as passed, along with enabled.
 */
package app.annot.search.filter;

import java.util.ArrayList;

public class PathFilter extends FilterBase {
    public ArrayList< String > includes;
    public ArrayList< String > excludes;

    public PathFilter(ArrayList< String > includes, ArrayList< String > excludes, boolean enabled) {
        this.includes = includes;
        this.excludes = excludes;
        this.enabled = enabled;
    }
}
