/*
 * Read-only line and column pair; nothing here checks whether counting starts from zero or one.
 */
package kd.bos.assistant.bean;

/**
 * 文本位置：行号和列号
 */
public class Position {

    private int line;
    private int column;

    public Position(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }
}
