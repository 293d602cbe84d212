/*
 * Keeps a row of three-state cells and derives each cell's active flag from its own state and from
 * whether any cell is locked, so locking one cell silences every plain on cell. Advance and
 * retreat each step one cell, recompute all active flags, then notify listeners with property 7.
 * getStates packs each state with an activity bit.
 */
package app.pattern;

import app.observer.Observable;

/**
 * Sequencer pattern toggle bank.
 * Cell states: 1 = on, 2 = off, 4 = locked.
 */
public class ToggleBank extends Observable {

    private final Toggle[] cells;
    /**
     * Reused by every getStates call, so earlier results are overwritten by later calls.
     */
    private int[] states;

    /**
     * Indexes outside 0 to size-1 throw ArrayIndexOutOfBoundsException in isOn, advanceCell and
     * retreatCell.
     */
    public ToggleBank(int size) {
        cells = new Toggle[size];
        states = new int[size];

        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Toggle();
        }
    }

    /**
     * Must follow any state change, because isOn reads only the cached active flag.
     */
    private void updateCells() {
        boolean lockMode = hasLockedCell();

        for (int i = 0; i < cells.length; i++) {
            Toggle toggle = cells[i];
            switch (toggle.state) {
                case 2: // off
                    toggle.active = false;
                    break;
                case 1: // on, silenced while any cell is locked
                    toggle.active = !lockMode;
                    break;
                case 4: // locked
                    toggle.active = true;
            }
        }
    }

    private boolean hasLockedCell() {
        boolean lockMode = false;
        for (int i = 0; i < cells.length; i++) {
            if (4 == cells[i].state) {
                lockMode = true;
                break;
            }
        }

        return lockMode;
    }

    public boolean isOn(int index) {
        return cells[index].active;
    }

    public void advanceCell(int index) {
        cells[index].advance();
        updateCells();
        notifyListeners(7, null, null);
    }

    public void retreatCell(int index) {
        cells[index].retreat();
        updateCells();
        notifyListeners(7, null, null);
    }

    /**
     * A locked cell, always active, yields 4|8 = 12; an on cell silenced by a lock yields 1.
     */
    public int[] getStates() {
        for (int i = 0; i < cells.length; i++) {
            states[i] = cells[i].state;
            if (cells[i].active) {
                // bit 8 marks an active cell
                states[i] |= 8;
            }
        }

        return states;
    }

    private static class Toggle {
        /**
         * New cells start on and active, which matches what updateCells gives a bank with no lock.
         */
        int state = 1;
        boolean active = true;

        /**
         * Off and on swap; locked leaves to off.
         */
        void advance() {
            switch (state) {
                case 2:
                    state = 1;
                    break;
                case 1:
                    state = 2;
                    break;
                case 4:
                    state = 2;
                    break;
            }
        }

        /**
         * On or off go to locked; locked returns to on.
         */
        void retreat() {
            switch (state) {
                case 2:
                    state = 4;
                    break;
                case 1:
                    state = 4;
                    break;
                case 4:
                    state = 1;
                    break;
            }
        }

    }

}
