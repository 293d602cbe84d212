/*
 * Label of type 1 that also stores a cell count after the base fields. init builds a toggle bank
 * of that size and an id filter bound to this label's index and that bank, so it must run after
 * the size and index are set or read; both getters return null before init.
 */
package app.sequence;

import app.pattern.IdFilter;
import app.pattern.ToggleBank;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PatternLabel extends Label {

    private ToggleBank bank;
    private IdFilter filter;
    private int size;

    @Override
    public void writeTo(ByteBuffer buffer) throws UnsupportedEncodingException {
        super.writeTo(buffer);

        buffer.putInt(size);
    }

    @Override
    public void readFrom(ByteBuffer buffer) throws UnsupportedEncodingException {
        super.readFrom(buffer);

        size = buffer.getInt();

    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void init() {
        bank = new ToggleBank(size);
        bank.setId(12345);

        filter = new IdFilter();
        filter.setTargetId(getIndex());
        filter.setToggles(bank);
    }

    public ToggleBank getBank() {
        return bank;
    }

    public IdFilter getFilter() {
        return filter;
    }

    @Override
    public int getType() {
        return 1;
    }
}
