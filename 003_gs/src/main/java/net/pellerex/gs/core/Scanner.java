// One check over part of the project, reporting through the context.
package net.pellerex.gs.core;

public interface Scanner {

    void execute(Context context);
}
