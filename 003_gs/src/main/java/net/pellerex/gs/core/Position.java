// Where an issue lies in its file; Default stands for the whole file.
package net.pellerex.gs.core;

public record Position(int startLine, int startColumn, int endLine, int endColumn) {

    public static final Position Default = new Position(0, 0, 0, 0);

    public int getStartLine() {
        return startLine;
    }
}
