package com.soldebex.pdf.tools;

/**
 * Undo/redo history of the viewer's annotation edits, owned by the tool manager. It holds no
 * history: the overflow popups only carry it.
 */
public class UndoRedoManager {
}
