package app.seq.core.ui.state;

import java.io.Serializable;

/**
 * The project bytes and their source paths, written when the main screen finishes and read back
 * on the next start.
 */
public class AutosaveData implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte[] data;
    public String soundDir;
    public String basePath;
}
