/*
 * An event that holds a variable-length list of integer steps and a second flags word. The long
 * layout writes the header, 32 zero bytes, flags2, the step count, and then each step as an int.
 */
package app.data;

import app.util.codec.Preconditions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class StepsEvent extends EventBase {

    public List<Integer> steps = new ArrayList<>();
    public int flags2;

    public StepsEvent() {
        super(32768);
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        for (int i = 0; i < 32; i++) {
            buffer.put((byte)0);
        }
        buffer.putInt(flags2);
        // The count comes before the steps so a reader knows how many ints follow; an empty list
        // writes only a zero count.
        buffer.putInt(steps.size());
        for(int step: steps) {
            buffer.putInt(step);
        }
    }

    @Override
    public void writeCompact(ByteBuffer buffer) {
        Preconditions.check(false);
        super.writeCompact(buffer);
    }

    @Override
    public void readCompact(ByteBuffer buffer) {
        Preconditions.check(false);
        super.readCompact(buffer);
    }

    @Override
    public EventBase clone() {
        return new StepsEvent( this );
    }

    public StepsEvent(StepsEvent other) {
        super(other);
        this.flags2 = other.flags2;
        // The steps are added one by one to this object's own list, so later edits to either list
        // do not reach the other.
        for(int step : other.steps) {
            steps.add(step);
        }
     }
}
