/*
 * Mutable pair of start and end positions; both are null until set, and their order is never
 * checked.
 */
package kd.bos.assistant.bean;

/**
 * 文本范围：起始位置和结束位置
 */
public class Range {

    private Position start;
    private Position end;

    public Position getStart() {
        return start;
    }

    public void setStart(Position start) {
        this.start = start;
    }

    public Position getEnd() {
        return end;
    }

    public void setEnd(Position end) {
        this.end = end;
    }
}
