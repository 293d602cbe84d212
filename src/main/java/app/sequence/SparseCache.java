/*
 * Wraps a private SparseArray of objects with initial capacity 64 and exposes no methods.
 */
package app.sequence;

import android.util.SparseArray;

public class SparseCache {
    private SparseArray<Object> map = new SparseArray<>(64);
}
