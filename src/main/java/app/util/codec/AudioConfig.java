package app.util.codec;

public class AudioConfig {
    public final int columns;
    public final int rows;
    public final int tier;
    public final int total;
    public final int unitSize;

    public AudioConfig() {
        this(4, 4, 4);
    }

    public AudioConfig(int tierRows, int tierType, int tierColumns) {
        this.rows = tierRows;
        this.tier = tierType;
        this.columns = tierColumns;
        // Tier 4 gives a unitSize of 96 and any other tier 48. The default config gives total 4 ×
        // 96 = 384.
        this.unitSize = this.tier == 4 ? 96 : 48;
        this.total = tierRows * this.unitSize;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other != null && AudioConfig.class == other.getClass())) {
            return false;
        }
        AudioConfig tr = (AudioConfig) other;
        // unitSize and total derive from these three fields, so they are not compared.
        if (this.rows != tr.rows || this.tier != tr.tier || this.columns != tr.columns) {
            return false;
        }
        return true;
    }
}
