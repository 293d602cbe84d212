package com.sellavo.seqvence.editors.view;

/**
 * A screen whose child editors share one PaneState.
 */
public interface EditorsFragment {
    PaneState getPaneState();
}
