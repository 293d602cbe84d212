package app.sequence.tool;

import app.data.EventBase;
import app.data.NoteEvent;
import app.ui.rows.ChannelSource;
import app.timeline.model.TrackItem;
import app.seq.events.EventListUtils;
import app.seq.events.NoteSearch;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.editors.view.Viewport;

import java.util.List;

public class NoteGeometry {

   /**
    * Converts the items into event keys of tick and track.
    */
   public static void addRects(List<TrackItem> source, ChannelSource rowMapper, List<EventListUtils.EventKey> rects, int ticksPerColumn) {
      // Appends to rects without clearing; ticks are column starts.
      for (TrackItem item : source) {
         int targetStep = item.itemIndex * ticksPerColumn;
         int targetTrack = rowMapper.rowToTrack(item.groupIndex);
         rects.add(new EventListUtils.EventKey(targetStep, targetTrack));
      }
   }

   /**
    * For each item adds the key of its note and the key of the following note on the same track.
    */
   public static void addPairRects(List<TrackItem> source, ChannelSource rowMapper, List<EventBase> events, List<EventListUtils.EventKey> rects, int ticksPerColumn) {
      // Each item must resolve to a note of status 144 that has a following note on the same
      // track; both keys are added in that order.
      for (TrackItem item : source) {
         int targetStep = item.itemIndex * ticksPerColumn;
         int targetTrack = rowMapper.rowToTrack(item.groupIndex);
         Preconditions.check(targetTrack != -1);
         EventBase event = EventListUtils.findEvent(events, targetStep, targetTrack);
         Preconditions.check(event != null);
         Preconditions.check(event.eventType == 1);
         NoteEvent barStart = (NoteEvent) event;
         Preconditions.check(barStart.status == 144);
         final EventBase barEnd = NoteSearch.findNextOnSameTrack(events, barStart);
         Preconditions.check(barEnd != null);

         rects.add(new EventListUtils.EventKey(targetStep, targetTrack));
         rects.add(new EventListUtils.EventKey(barEnd.ppq, barEnd.track));
      }
   }


   /**
    * Writes the smallest column, smallest row, largest column (or end when useWidth) and the row after the largest into dest.
    */
   public static void computeBounds(List<TrackItem> coords, boolean useWidth, int dest[]) {
      Preconditions.check(dest.length >= 4);
      // With an empty list dest[0] and dest[1] stay MAX_VALUE and dest[3] becomes 1. For example
      // (col 2, row 1, kind 3) and (col 5, row 4, kind 1) with width give [2, 1, 6, 5].
      dest[0] = Integer.MAX_VALUE;
      dest[1] = Integer.MAX_VALUE;
      dest[2] = 0;
      dest[3] = 0;
      for (int i = 0; i < coords.size(); ++i) {
         TrackItem item = coords.get(i);
         int right = item.itemIndex + (useWidth ? item.getKind() : 0);
         if (item.itemIndex < dest[0]) {
            dest[0] = item.itemIndex;
         }
         if (item.groupIndex < dest[1]) {
            dest[1] = item.groupIndex;
         }
         if (right > dest[2]) {
            dest[2] = right;
         }
         if (item.groupIndex > dest[3]) {
            dest[3] = item.groupIndex;
         }
      }
      dest[3] += 1;
   }

   /**
    * Compute "legal" offset clamped by given x, y, max x, max y.
    */
   public static void clampOffset(float x, float y, int maxX, int maxY, int content[], float dest[]) {
      // Keeps the content box within 0 to max. For example content [2, 1, 6, 5] with maxX 16
      // limits x to -2 through 10.
      dest[0] = Math.min(x, maxX - content[2]);
      dest[0] = Math.max(dest[0], 0 - content[0]);
      dest[1] = Math.min(y, maxY - content[3]);
      dest[1] = Math.max(dest[1], 0 - content[1]);
   }

   /**
    * Clamps the offset value against max offset and minimum offset.
    */
   public static float clampValue(float value, int min, int max, int content, int selection) {
      // The upper bound is content - selection and the lower bound is max - min; the lower bound
      // wins if they cross.
      return Math.max(Math.min(value, content - selection), max - min);
   }

   /**
    * Returns the smallest kind among the items.
    */
   public static int minStart(List<TrackItem> coords) {
      // An empty list returns MAX_VALUE.
      int result = Integer.MAX_VALUE;
      for (int i = 0; i < coords.size(); ++i) {
         if (coords.get(i).getKind() < result) {
            result = coords.get(i).getKind();
         }
      }
      return result;
   }

   /**
    * Rounds the provided x value to the closest viewport grid column.
    */
   public static int snapToGrid(Viewport viewport, float x) {
      // The cast truncates toward zero, so the half is added with the value's sign. For example
      // size 4 snaps 6 to 8 and -6 to -8.
      float value = x >= 0 ? 0.5f : -0.5f;
      int size = viewport.getSnapSize();
      return size * (int)(x / size + value);
   }

   /**
    * Checks if two sets of rectangles overlap.
    */
   public static boolean overlaps(List<TrackItem> source, List<TrackItem> target) {
      for (int i = 0, n = source.size(); i < n; ++i) {
         TrackItem left = source.get(i);
         for (int j = 0, l = target.size(); j < l; ++j) {
            TrackItem right = target.get(j);
            Preconditions.check(left.isSelectable());
            Preconditions.check(right.isSelectable());
            int leftLast = left.itemIndex + left.getKind();
            int rightLast = right.itemIndex + right.getKind();
            if (left.groupIndex != right.groupIndex) {
               continue;
            }
            // Spans are half-open, so 2..5 and 5..7 on one row do not overlap.
            if (left.itemIndex < rightLast && right.itemIndex < leftLast) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Checks if collision might happen during moving inside the grid.
    */
   public static boolean collidesAfterMove(List<TrackItem> source, List<TrackItem> target, int dx, int dy, boolean includeWidth) {
      for (int i = 0, n = source.size(); i < n; ++i) {
         TrackItem left = source.get(i);
         for (int j = 0, l = target.size(); j < l; ++j) {
            TrackItem right = target.get(j);
            // Moved items are skipped as targets so they do not collide with their own old places.
            // Without width, only an exact start cell counts.
            if (source.contains(right)) {
               continue;
            }
            if (!includeWidth) {
               int leftStep = left.itemIndex + dx;
               int leftRow = left.groupIndex + dy;
               if (leftStep == right.itemIndex && leftRow == right.groupIndex) {
                  return true;
               }
            } else {
               Preconditions.check(left.isSelectable());
               Preconditions.check(right.isSelectable());
               int leftStart = left.itemIndex + dx;
               int leftLast = leftStart + left.getKind();
               int leftRow = left.groupIndex + dy;
               int rightLast = right.itemIndex + right.getKind();
               if (leftRow != right.groupIndex) {
                  continue;
               }
               if (leftStart < rightLast && right.itemIndex < leftLast) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Checks whether items on the same row overlap once the items in dest are lengthened by the given offset.
    */
   public static boolean hasOverlapAfterShift(List<TrackItem> dest, List<TrackItem> source, int offset) {
      // Only items inside source are compared to each other; those also in dest have their end
      // extended by offset.
      for (int i = 0; i < source.size(); ++i) {
         TrackItem left = source.get(i);
         for (int j = 0; j < source.size(); ++j) {
            TrackItem right = source.get(j);
            if (left == right) {
               continue;
            }
            if (left.groupIndex != right.groupIndex) {
               continue;
            }
            int leftStart = left.itemIndex;
            int leftEnd = dest.contains(left) ? (left.itemIndex + left.getKind() + offset) : (left.itemIndex + left.getKind());
            int rightStart = right.itemIndex;
            int rightEnd = dest.contains(right) ? (right.itemIndex + right.getKind() + offset) : (right.itemIndex + right.getKind());
            if (leftStart < rightEnd && rightStart < leftEnd) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Rounds the value to the nearest whole unit.
    */
   public static int roundToUnit(float dx) {
      // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
      return (int)(dx + ((dx >= 0) ? 0.5f : (-0.5f)));
   }


}
