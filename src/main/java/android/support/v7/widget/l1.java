package android.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Wraps a TypedArray obtained from a context. Callers must call a() when finished so the array is
 * recycled.
 */
public class l1 {
    private TypedValue c;
    private final Context a_5;
    private final TypedArray b;

    private l1(Context context, TypedArray typedArray) {
        this.a_5 = context;
        this.b = typedArray;
    }

    public static l1 a(Context context, AttributeSet attrs, int[] attributeIds) {
        return new l1(context, context.obtainStyledAttributes(attrs, attributeIds));
    }

    /**
     * A nonzero resource id is resolved through AppCompatResources.getDrawable. Otherwise getDrawable reads the
     * inline value, which is null when the attribute is absent.
     */
    public Drawable b(int index) {
        if (this.b.hasValue(index)) {
            int resourceId = this.b.getResourceId(index, 0);
            if (resourceId != 0) {
                return android.support.v7.content.res.AppCompatResources.getDrawable(this.a_5, resourceId);
            }
        }
        return this.b.getDrawable(index);
    }

    /**
     * Only resource references are resolved here. An absent attribute or an inline value gives
     * null, with no fallback.
     */
    public Drawable c(int index) {
        if (this.b.hasValue(index)) {
            int resourceId = this.b.getResourceId(index, 0);
            if (resourceId != 0) {
                return AppCompatDrawableManager.get().getDrawable(this.a_5, resourceId, true);
            }
        }
        return null;
    }

    public String d(int index) {
        return this.b.getString(index);
    }

    public CharSequence e(int index) {
        return this.b.getText(index);
    }

    public int f(int index, int defValue) {
        return this.b.getLayoutDimension(index, defValue);
    }

    public int g(int index, int defValue) {
        return this.b.getResourceId(index, defValue);
    }

    public static l1 a(Context context, AttributeSet attrs, int[] styleable, int attrResId, int styleResId) {
        return new l1(context, context.obtainStyledAttributes(attrs, styleable, attrResId, styleResId));
    }

    public int d(int index, int defValue) {
        return this.b.getInt(index, defValue);
    }

    public int e(int index, int defValue) {
        return this.b.getInteger(index, defValue);
    }

    public CharSequence[] f(int index) {
        return this.b.getTextArray(index);
    }

    public boolean g(int index) {
        return this.b.hasValue(index);
    }

    public static l1 a(Context context, int resId, int[] attributeIds) {
        return new l1(context, context.obtainStyledAttributes(resId, attributeIds));
    }

    public int c(int index, int defValue) {
        return this.b.getDimensionPixelSize(index, defValue);
    }

    /**
     * The first argument is used as an attribute index. With no resource id there, the result is
     * null. The TypedValue is allocated once and reused by later calls.
     */
    public Typeface a(int resId, int resolvedKind, android.support.v4.content.res.ResourcesCompat.FontCallback fontCallback) {
        int resolvedResId = this.b.getResourceId(resId, 0);
        if (resolvedResId == 0) {
            return null;
        }
        if (this.c == null) {
            this.c = new TypedValue();
        }
        return android.support.v4.content.res.ResourcesCompat.getFont(this.a_5, resolvedResId, this.c, resolvedKind, fontCallback);
    }

    public int b(int index, int defValue) {
        return this.b.getDimensionPixelOffset(index, defValue);
    }

    public boolean a(int index, boolean defValue) {
        return this.b.getBoolean(index, defValue);
    }

    public float a(int index, float defValue) {
        return this.b.getFloat(index, defValue);
    }

    public int a(int index, int defValue) {
        return this.b.getColor(index, defValue);
    }

    /**
     * Falls back to getColorStateList when there is no resource id or the resolved list is null.
     */
    public ColorStateList a(int index) {
        if (this.b.hasValue(index)) {
            int resourceId = this.b.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = android.support.v7.content.res.AppCompatResources.getColorStateList(this.a_5, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return this.b.getColorStateList(index);
    }

    /**
     * The TypedArray is recycled, so no getter may be called after this.
     */
    public void a() {
        this.b.recycle();
    }
}
