/*
 * Page reference equal by pageIndex alone, ignoring checked; the hash is the index itself, so page
 * 3 hashes to 3.
 */
package app.annot.search;

public class PageRef {

    public int pageIndex;
    public boolean checked;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PageRef obj = (PageRef) o;
        return pageIndex == obj.pageIndex;
    }

    @Override
    public int hashCode() {
        return pageIndex;
    }
}
