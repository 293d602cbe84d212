/*
 * Mutable drag and row-selection state shared by DrumStepTool and its callers.
 */
package app.sequence.tool;

public class ToolState {
   public int mode = 1;
   public boolean active = false;
   public int delta = 0;
   public int anchor = -1;
   public int anchorRow = -1;
   public int indices[];
}
