package app.util.codec;

public class TimeSignature {
    public final int subdivision;
    public final int numerator;
    public final int denominator;
    public final int ticksPerBar;
    public final int ticksPerBeat;

    public TimeSignature() {
        this(4, 4, 4);
    }

    public TimeSignature(int numerator, int denominator, int subdivision) {
        this.numerator = numerator;
        this.denominator = denominator;
        this.subdivision = subdivision;
        // Denominator 4 gives 96 ticks per beat and any other denominator 48. The default gives 4 ×
        // 96 = 384 ticks per bar.
        this.ticksPerBeat = this.denominator == 4 ? 96 : 48;
        this.ticksPerBar = numerator * this.ticksPerBeat;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other != null && TimeSignature.class == other.getClass())) {
            return false;
        }
        TimeSignature tr = (TimeSignature) other;
        // ticksPerBeat and ticksPerBar derive from these three fields, so they are not compared.
        if (this.numerator != tr.numerator || this.denominator != tr.denominator || this.subdivision != tr.subdivision) {
            return false;
        }
        return true;
    }
}
