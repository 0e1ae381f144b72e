package core.viewer.render;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the rendered tiles of the view: page tiles (layer 0) and annotation tiles (layer 1) per
 * page, whole-canvas tiles per canvas, and the sequence numbers the renderer stamps on them so
 * tiles of a cancelled render can be told apart. Callers hold the view's render lock.
 */
public class TileManager {

    /** One rendered tile: where it lies on its page and what draws it. */
    public static class Tile {
        public int id;
        public long objId;
        public int page;
        public int layer;
        public int index;
        public int kind;
        public int x;
        public int y;
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;
        public int shiftX;
        public int shiftY;
        public int sequence;
        public boolean highlighted;
        public Bitmap bitmap;
        public AnnotTile renderer;
    }

    /** The tiles of one page on one layer, in insertion order. */
    public static class PageTiles {
        public final LinkedHashMap<Tile, Tile> tiles = new LinkedHashMap<>();
    }

    public boolean sequenceInitialized;
    public int nextSequenceNo;
    public boolean clearRequested;
    public int clearSequence;
    public int clearedSequence = Integer.MIN_VALUE;
    public boolean paused;
    public final SparseArray<List<Tile>> renderBuckets = new SparseArray<>();
    public final SparseArray<PageTiles> pageTiles = new SparseArray<>();
    public final SparseArray<Tile> canvasTiles = new SparseArray<>();
    public final List<Integer> requestedCanvases = new ArrayList<>();

    /**
     * Interleaves the two layers, so page 3 layer 1 gives key 7. Layer must be 0 or 1, because 2
     * would collide with the next page's layer 0. key % 2 recovers the layer for non-negative
     * pages.
     */
    private static int key(int page, int layer) {
        return page * 2 + layer;
    }

    public PageTiles getPageTiles(int page, int layer) {
        PageTiles tiles = pageTiles.get(key(page, layer));
        if (tiles == null) {
            tiles = new PageTiles();
            pageTiles.put(key(page, layer), tiles);
        }
        return tiles;
    }

    public void createRenderBucket(int renderId) {
        renderBuckets.put(renderId, new ArrayList<Tile>());
    }

    /** A tile is current unless a later sequence has already been accepted. */
    public boolean isCurrentSequence(int sequence) {
        // While sequenceInitialized is false every sequence counts as current. Otherwise anything
        // below nextSequenceNo, the highest sequence added so far, is stale.
        return !sequenceInitialized || sequence >= nextSequenceNo;
    }

    private Tile add(int page, int layer, Tile tile) {
        PageTiles tiles = getPageTiles(page, layer);
        // Iterates a copy so removing inside the loop does not throw
        // ConcurrentModificationException. Layer 0 replaces by id and other layers by objId, so a
        // page and layer hold at most one tile per id or objId.
        for (Tile old : new ArrayList<>(tiles.tiles.keySet())) {
            if (layer == 0 ? old.id == tile.id : old.objId == tile.objId) {
                tiles.tiles.remove(old);
            }
        }
        // Tile does not override equals or hashCode, so entries are keyed by identity.
        tiles.tiles.put(tile, tile);
        // nextSequenceNo only ever rises here, and reset does not lower it.
        if (tile.sequence > nextSequenceNo) {
            nextSequenceNo = tile.sequence;
        }
        // Every open render bucket receives each added tile.
        for (int i = 0; i < renderBuckets.size(); i++) {
            renderBuckets.valueAt(i).add(tile);
        }
        return tile;
    }

    public Tile addPageTile(int tileId, int page, long clipX, long clipY, int x, int y, int width, int height,
                            Bitmap bitmap, AnnotTile annot, int sequence, int layer, boolean multiply, int index) {
        Tile tile = newTile(page, layer, x, y, x, y, width, height, bitmap, annot, sequence, index);
        tile.id = tileId;
        return add(page, layer, tile);
    }

    public Tile addAnnotTile(long key, int page, int srcX, int srcY, int dstX, int dstY, int width, int height,
                             Bitmap bitmap, AnnotTile annot, int sequence, int layer, boolean multiply, int index) {
        // The offset is dst minus src. For example, src (10, 20) and dst (30, 50) give an offset
        // of (20, 30).
        Tile tile = newTile(page, layer, dstX, dstY, dstX - srcX, dstY - srcY, width, height, bitmap, annot, sequence, index);
        tile.objId = key;
        if (annot != null) {
            annot.setMultiplyBlend(multiply);
        }
        return add(page, layer, tile);
    }

    private static Tile newTile(int page, int layer, int x, int y, int offsetX, int offsetY, int width, int height,
                                Bitmap bitmap, AnnotTile annot, int sequence, int index) {
        Tile tile = new Tile();
        tile.page = page;
        tile.layer = layer;
        // Every tile made here gets kind 1.
        tile.kind = 1;
        tile.x = x;
        tile.y = y;
        tile.offsetX = offsetX;
        tile.offsetY = offsetY;
        tile.width = width;
        tile.height = height;
        tile.bitmap = bitmap;
        tile.renderer = annot;
        tile.sequence = sequence;
        tile.index = index;
        return tile;
    }

    public Tile findTile(int page, long key, int layer) {
        // getPageTiles creates an empty entry for a page and layer not seen before. isCleared
        // still treats it as empty.
        for (Tile tile : getPageTiles(page, layer).tiles.keySet()) {
            if (tile.objId == key) {
                return tile;
            }
        }
        return null;
    }

    public void resizeTile(long key, int page, int srcX, int srcY, int dstX, int dstY, int width, int height) {
        // Only layer 1 is searched, so page tiles are never resized here.
        Tile tile = findTile(page, key, 1);
        if (tile != null) {
            tile.x = dstX;
            tile.y = dstY;
            tile.offsetX = dstX - srcX;
            tile.offsetY = dstY - srcY;
            tile.width = width;
            tile.height = height;
        }
    }

    /** The tiles of a page on a layer, ordered by their index. */
    public List<Tile> getItems(int page, int layer) {
        // Uses get rather than getPageTiles, so reading never adds empty entries.
        PageTiles tiles = pageTiles.get(key(page, layer));
        if (tiles == null) {
            return Collections.emptyList();
        }
        List<Tile> items = new ArrayList<>(tiles.tiles.keySet());
        // Sorts a copy. Collections.sort is stable, so tiles with equal index keep insertion
        // order.
        Collections.sort(items, new Comparator<Tile>() {
            @Override
            public int compare(Tile a, Tile b) {
                return Integer.compare(a.index, b.index);
            }
        });
        return items;
    }

    public List<Tile> getOverlayItems(int page) {
        return getItems(page, 1);
    }

    /** True when the layer holds no tile, so there is nothing left to clear. */
    public boolean isCleared(int layer) {
        for (int i = 0; i < pageTiles.size(); i++) {
            // key % 2 is the layer for non-negative page numbers.
            if (pageTiles.keyAt(i) % 2 == layer && !pageTiles.valueAt(i).tiles.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void clearAll(int layer) {
        // Walks backwards so removeAt does not shift entries still to be visited.
        for (int i = pageTiles.size() - 1; i >= 0; i--) {
            if (pageTiles.keyAt(i) % 2 == layer) {
                pageTiles.removeAt(i);
            }
        }
        // Only clearing layer 0 answers a pending clear request.
        if (layer == 0) {
            clearRequested = false;
        }
    }

    public void removeTiles(int id, long key, int sequence, int layer) {
        for (int i = 0; i < pageTiles.size(); i++) {
            if (pageTiles.keyAt(i) % 2 != layer) {
                continue;
            }
            LinkedHashMap<Tile, Tile> tiles = pageTiles.valueAt(i).tiles;
            for (Tile tile : new ArrayList<>(tiles.keySet())) {
                // The id matches only when positive and the key only when non-negative, so passing
                // 0 and -1 leaves that criterion out.
                if ((id > 0 && tile.id == id) || (key >= 0 && tile.objId == key)) {
                    tiles.remove(tile);
                }
            }
        }
    }

    public void removePage(int page, int layer) {
        pageTiles.remove(key(page, layer));
    }

    public Tile getTile(int canvasId) {
        return canvasTiles.get(canvasId);
    }

    public void requestTile(int canvasId) {
        // Keeps each canvas at most once in the request list.
        if (!requestedCanvases.contains(canvasId)) {
            requestedCanvases.add(canvasId);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void resetCanvas(int canvasId) {
        canvasTiles.remove(canvasId);
        // Integer.valueOf selects remove(Object). A plain int would remove by index instead.
        requestedCanvases.remove(Integer.valueOf(canvasId));
    }

    /** Drops the tiles of every layer below the given count, and all canvas tiles. */
    public void reset(int layers) {
        // Render buckets are dropped as well, but nextSequenceNo keeps its value.
        for (int layer = 0; layer < layers; layer++) {
            clearAll(layer);
        }
        canvasTiles.clear();
        requestedCanvases.clear();
        renderBuckets.clear();
        sequenceInitialized = false;
    }
}
