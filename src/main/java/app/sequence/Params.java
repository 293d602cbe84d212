package app.sequence;

public class Params {
    public int start;
    public int end;
    public int step;
    public int count;
    public int flags;

    @Override
    public Params clone() {
        Params params = new Params();

        params.start = start;
        params.end = end;
        params.step = step;
        params.count = count;
        params.flags = flags;

        return params;
    }
}
