package app.annot.search;

import b.o.n;
import b.o.s;

/**
 * Base class giving subclasses the shared annots holder of AnnotItem values.
 */
public abstract class AnnotViewModel< T > extends s {

    public n< AnnotItem > annots;
}
