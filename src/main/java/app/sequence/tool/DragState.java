package app.sequence.tool;

/**
 * Holds a drag's column offset, row offset and modifier bits; it starts enabled with all three at
 * zero.
 */
public class DragState {
   private boolean enabled = true;

   private int dx;
   private int dy;
   private int modifiers;

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public int getDy() {return dy;}
   public int getModifiers() {return modifiers;}
   public boolean isEnabled() {
      return enabled;
   }
   public int getDx() {
      return dx;
   }

   public void setDy(int dy) {
      this.dy = dy;
   }
   public void setModifiers(int modifiers) {
      this.modifiers = modifiers;
   }
   public void setDx(int dx) {
      this.dx = dx;
   }

   public DragState() {
      dy = 0;
      modifiers = 0;
      dx = 0;
   }
}
