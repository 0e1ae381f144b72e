/*
 * Label whose equality and hash use only key, ignoring selected; key must be non-null before
 * comparing or hashing.
 */
package app.annot.search;

public class Label {

    public String key;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Label obj = (Label) o;
        return key.equals(obj.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
