/*
 * Tag whose equality and hash use only label, ignoring visible; label must be non-null before
 * comparing or hashing.
 */
package app.annot.search;

public class Tag {

    public String label;
    public boolean visible;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Tag obj = (Tag) o;
        return label.equals(obj.label);
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }
}
