/*
 * Search key whose equality and hash use only title, ignoring active; title must be non-null
 * before comparing or hashing.
 */
package app.annot.search;

public class SearchKey {

    public String title;
    public boolean active;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SearchKey obj = (SearchKey) o;
        return title.equals(obj.title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
