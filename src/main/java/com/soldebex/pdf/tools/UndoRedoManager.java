package com.soldebex.pdf.tools;

/**
 * Undo/redo history of the viewer's annotation edits. The overflow popups only hold it; its
 * members come with the viewer's tool manager.
 */
public class UndoRedoManager {
}
