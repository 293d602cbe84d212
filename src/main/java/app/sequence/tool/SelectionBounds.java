package app.sequence.tool;

/**
 * Holds a selection's left, top and width; it starts enabled with all three at zero.
 */
public class SelectionBounds {
   private boolean enabled = true;

   private int width;
   private int left;
   private int top;

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public int getLeft() {return left;}
   public int getTop() {return top;}
   public boolean isEnabled() {
      return enabled;
   }
   public int getWidth() {
      return width;
   }

   public void setLeft(int left) {
      this.left = left;
   }
   public void setTop(int top) {
      this.top = top;
   }
   public void setWidth(int width) {
      this.width = width;
   }

   public SelectionBounds() {
      left = 0;
      top = 0;
      width = 0;
   }
}
